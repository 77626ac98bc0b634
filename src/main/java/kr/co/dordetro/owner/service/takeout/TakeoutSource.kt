/*
 * Marker interface with no members, implemented by TakeoutRepository.
 */
package kr.co.dordetro.owner.service.takeout

interface TakeoutSource
