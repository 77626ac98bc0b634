/*
 * Marker interface with no members, implemented by MiscRepository.
 */
package kr.co.dordetro.owner.service.misc

interface MiscSource
