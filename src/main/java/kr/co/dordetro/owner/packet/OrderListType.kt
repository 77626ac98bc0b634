/*
 * Two order list categories, WAITING and PROCESSING, in that declared order.
 */
package kr.co.dordetro.owner.packet

enum class OrderListType { WAITING, PROCESSING }
