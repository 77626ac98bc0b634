package kr.co.dordetro.owner.ui.orderlist.domain

import io.reactivex.Observable
import kr.co.dordetro.owner.packet.OrderListInfoByType
import kr.co.dordetro.owner.packet.OrderListType

interface OrderListSource {
    /**
     * Each emission carries back the type and last order number it was requested with.
     */
    fun fetchOrderList(type: OrderListType, lastOrderNumber: String?): Observable<Triple<OrderListType, String?, OrderListInfoByType>>
}
