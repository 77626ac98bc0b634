/*
 * Lists server status strings, which OrderListInfoData compares with its status field by value.
 */
package kr.co.dordetro.owner.packet.data

/**
 *  주문 상태
 */
enum class OrderStatus(val value: String) {
    PENDING("pending"),

    RETRY_PROCESSING("retry_processing"),

    COMPLETED("completed"),

    DELAYED("delayed"),

    FAILED("failed")
}
