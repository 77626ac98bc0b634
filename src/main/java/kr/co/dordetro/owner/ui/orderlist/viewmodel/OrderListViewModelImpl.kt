/*
 * Supplies the order list's view types and runs the per-second countdowns the order holders
 * display. startCountdown subscribes a one-second interval observed on the main thread; each tick
 * picks the rows of the requested list type, lowers their seconds by one and reports each changed
 * row's position through the item-changed listener. getItemViewType maps order status to the
 * holder types that OrderListAdapter creates. The subscription is kept in disposables, and
 * releaseResources hands off to onCleared.
 */
package kr.co.dordetro.owner.ui.orderlist.viewmodel

import android.content.Context
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit
import kr.co.dordetro.owner.base.viewmodel.DefaultAdapterModel
import kr.co.dordetro.owner.packet.OrderListType
import kr.co.dordetro.owner.packet.data.OrderListInfoData
import kr.co.dordetro.owner.ui.orderlist.holder.LiveOrderHolder
import kr.co.dordetro.owner.ui.orderlist.holder.OrderInfoHolder
import kr.co.dordetro.owner.util.Logger
import kr.co.dordetro.owner.util.plusAssign

class OrderListViewModelImpl(context: Context) : DefaultAdapterModel(context), OrderListViewModel {

    /**
     * Every tick becomes a step of 1, so each emission subtracts exactly one second whatever the
     * tick count is.
     */
    private object OneMapper: Function<Long, Int> {
        override fun apply(tick: Long): Int = 1
    }

    /**
     * An error ends the interval subscription; only its message is logged under viewModelName.
     */
    private object ErrorLogger : Consumer<Throwable> {

        override fun accept(e: Throwable) {
            Logger.error(viewModelName, e.message)
        }
    }

    override var orderClickListener: OrderInfoHolder.OnOrderClickListener? = null
    override var detailClickListener: LiveOrderHolder.OnDetailClickListener? = null

    override fun releaseResources() {
        onCleared()
    }

    companion object {
        const val viewModelName = "OrderAdapterViewModel"
    }

    override fun startCountdown(type: Int) {

        // The list reference is read once when the countdown starts, and every tick filters that
        // same reference.
        val itemList = items.items


        // A zero initial delay makes the first decrement happen on subscription; each call adds a
        // separate interval to disposables.
        disposables += Flowable.interval(0L, 1L, TimeUnit.SECONDS)
            .map(OneMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: Consumer<Int> {
                override fun accept(step: Int) {

                    itemList.filter { item ->
                        if (type == OrderListType.WAITING.ordinal) {
                            // WAITING keeps type-0 rows with pendingSeconds >= 0; any other type
                            // keeps type-1 rows with remainingDeliverySeconds >= 0.
                            item.second.viewType == 0 && (item.first as OrderListInfoData).pendingSeconds >= 0
                        }else {
                            item.second.viewType == 1 && (item.first as OrderListInfoData).remainingDeliverySeconds >= 0
                        }
                    }.forEach { item ->

                        val orderListItem = item.first as OrderListInfoData

                        // itemChangedListener receives the row's position in the whole list, not
                        // its index among the filtered rows.
                        if (type == OrderListType.WAITING.ordinal) {
                            // Rows at 0 pass the filter but are neither lowered nor refreshed, so
                            // a count such as 2 goes to 1, then 0, and stays there.
                            if(orderListItem.pendingSeconds > 0) {
                                orderListItem.pendingSeconds -= step
                                getItemChangedListener()(itemList.indexOf(item))
                            }
                        }else {
                            // Own-delivery orders are never counted down here, and the change is
                            // reported only after the decrement.
                            if(!orderListItem.isOwnDelivery && orderListItem.remainingDeliverySeconds > 0) {
                                orderListItem.remainingDeliverySeconds -= step
                                getItemChangedListener()(itemList.indexOf(item))
                            }
                        }
                    }
                }

            }, ErrorLogger)

    }

    /**
     * Status decides the holder: 0 for waiting, 1 for completed, failed or delayed, and 2 for
     * anything else, which OrderListAdapter shows as an empty row.
     */
    val OrderListInfoData.viewType: Int
        get() = when (status) {

            "pending", "retry_processing" -> { // 대기 중
                0
            }

            "completed", "failed", "delayed" -> { // 완료, 실패 or 지연
                1
            }

            else -> { // 기타
                2
            }
        }

    /**
     * Items that are not OrderListInfoData use the base model's view type.
     */
    override fun getItemViewType(position: Int): Int {
        getItem(position).let {
            if (it is OrderListInfoData)
                return it.viewType

            return super.getItemViewType(position)
        }
    }
}
