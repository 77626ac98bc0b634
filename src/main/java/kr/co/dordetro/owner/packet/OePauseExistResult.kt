/*
 * Carries one Boolean, paused, which the constructor gives no default value.
 */
package kr.co.dordetro.owner.packet

data class OePauseExistResult(val paused: Boolean)
