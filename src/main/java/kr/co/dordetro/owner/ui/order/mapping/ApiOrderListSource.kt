package kr.co.dordetro.owner.ui.order.mapping

import f.a.o
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.network.api.ApiService
import kr.co.dordetro.owner.packet.OrderListInfoByType
import kr.co.dordetro.owner.packet.OrderListType
import kr.co.dordetro.owner.ui.orderlist.domain.OrderListSource

object ApiOrderListSource : OrderListSource {

    /**
     * Re-read on each access, not cached.
     */
    private val apiService: ApiService get() = DordetroOwnerApp.instance.apiClient

    /**
     * The request type and value travel back with the response.
     */
    override fun fetchOrderList(type: OrderListType, value: String?): o<Triple<OrderListType, String?, OrderListInfoByType>> {
        return apiService.fetchOrderList(type.toStatusString(), value)
                .b(f.a.i0.b.b())
                .a { Triple(type, value, it) }
                .e()
    }

    private fun OrderListType.toStatusString(): String {
        // No else branch, so a new OrderListType value must be mapped here before this compiles.
        return when (this) {
            OrderListType.WAITING -> "waiting"
            OrderListType.PROCESSING -> "processing"
        }
    }

}
