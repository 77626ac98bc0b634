/*
 * Checks the text an order row shows under its time, which getRemainingTimeText builds from the
 * status, the pending seconds and the remaining delivery seconds, with an option that hides the
 * delivery time.
 */
package kr.co.dordetro.owner.packet.data

import org.junit.Assert.assertEquals
import org.junit.Test

/** The countdown and state text of an order row (getRemainingTimeText). */
class OrderListInfoDataTest {

    /**
     * Only the fields the text reads are given; every other constructor parameter keeps its
     * default.
     */
    private fun text(status: String, pending: Int = 0, delivery: Int = 0, hideDeliveryTime: Boolean = false) =
        OrderListInfoData(status = status, pendingSeconds = pending, remainingDeliverySeconds = delivery).getRemainingTimeText(hideDeliveryTime)

    @Test
    fun countdownAndStateTexts() {
        // 125 pending seconds split into 2 and 5; with 45 seconds the minute part is dropped.
        assertEquals("2분 5초 후 접수마감", text("pending", pending = 125))
        assertEquals("45초 후 접수마감", text("pending", pending = 45))
        assertEquals("시간초과", text("pending"))
        // A retry_processing row shows the time-out text even with 30 seconds left.
        assertEquals("시간초과", text("retry_processing", pending = 30))
        assertEquals("배달 지연", text("delayed", delivery = 300))
        assertEquals("배달소요시간 20분 0초", text("completed", delivery = 1200))
        // Hiding the delivery time empties a completed row's text; with zero delivery seconds a
        // completed row shows its own text instead.
        assertEquals("", text("completed", delivery = 1200, hideDeliveryTime = true))
        assertEquals("배달 완료", text("completed"))
        assertEquals("접수 취소", text("failed"))
        assertEquals("", text("cancelled"))
    }
}
