/*
 * Carries one Boolean result, which the constructor gives no default value.
 */
package kr.co.dordetro.owner.packet

data class BillingNewBadgeResult(val result: Boolean)
