package kr.co.dordetro.owner.ui.orderlist.domain

import f.a.o
import kr.co.dordetro.owner.packet.OrderListInfoByType
import kr.co.dordetro.owner.packet.OrderListType

interface OrderListSource {
    /**
     * Each emission carries back the type and value it was requested with.
     */
    fun fetchOrderList(type: OrderListType, value: String?): o<Triple<OrderListType, String?, OrderListInfoByType>>
}
