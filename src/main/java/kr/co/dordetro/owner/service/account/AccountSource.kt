/*
 * Marker interface with no members, implemented by AccountRepository.
 */
package kr.co.dordetro.owner.service.account

interface AccountSource
