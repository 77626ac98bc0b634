/*
 * Checks that an order-list answer built without orderListData does not stop later requests from
 * reaching the view model's tab counts. A fake source hands out two queued answers, and the
 * waiting counts from both must arrive in order.
 */
package kr.co.dordetro.owner.ui.orderlist2

import io.reactivex.Observable
import kr.co.dordetro.owner.packet.OrderListInfoByType
import kr.co.dordetro.owner.packet.OrderListType
import kr.co.dordetro.owner.ui.orderlist.domain.OrderListSource
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderListMainViewModelTest {

    @Test
    fun anAnswerWithoutListDataLeavesLaterRequestsServed() {
        val answers = ArrayDeque(listOf(OrderListInfoByType(waitingTotalCount = 2),
            OrderListInfoByType(orderListData = emptyList(), waitingTotalCount = 3)))
        // Each fetch removes the next queued answer, so the first request gets count 2 and the
        // second gets count 3.
        val viewModel = OrderListMainViewModel(object : OrderListSource {
            override fun fetchOrderList(type: OrderListType, lastOrderNumber: String?) =
                Observable.just(Triple(type, lastOrderNumber, answers.removeFirst()))
        })
        val waitingCounts = viewModel.getTabCountSubject().filter { it.first == 0 }.map { it.second }.test()
        viewModel.requestOrderList(0)
        Thread.sleep(600)                     // past the 300 ms debounce
        viewModel.requestOrderList(0)
        waitingCounts.awaitCount(2)
        // Had the first answer blocked the pipeline, only one value would arrive and awaitCount
        // would time out short of two.
        assertEquals(listOf(2, 3), waitingCounts.values())
    }
}
