/*
 * Implements OrderListSource on top of the app's API client. The order type is mapped to a status
 * string, and the request is subscribed on the io scheduler. Each response is paired with the type
 * and last order number it was requested with.
 */
package kr.co.dordetro.owner.ui.order.mapping

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.network.api.ApiService
import kr.co.dordetro.owner.packet.OrderListInfoByType
import kr.co.dordetro.owner.packet.OrderListType
import kr.co.dordetro.owner.ui.orderlist.domain.OrderListSource

object ApiOrderListSource : OrderListSource {

    /**
     * A getter, so the client is read from the app instance on every call and never cached.
     */
    private val apiService: ApiService get() = DordetroOwnerApp.instance.apiClient

    /**
     * The request type and last order number travel back with the response.
     */
    override fun fetchOrderList(type: OrderListType, lastOrderNumber: String?): Observable<Triple<OrderListType, String?, OrderListInfoByType>> {
        return apiService.fetchOrderList(type.toStatusString(), lastOrderNumber)
                .subscribeOn(Schedulers.io())
                .map { Triple(type, lastOrderNumber, it) }
                .toObservable()
    }

    /**
     * The when has no else branch, so it must cover every OrderListType value to compile.
     */
    private fun OrderListType.toStatusString(): String {
        return when (this) {
            OrderListType.WAITING -> "waiting"
            OrderListType.PROCESSING -> "processing"
        }
    }

}
