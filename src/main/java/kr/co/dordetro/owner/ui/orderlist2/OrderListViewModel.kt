/*
 * Drives one tab's order list. It listens to the main view model's full-list and additional-list
 * subjects, keeps only emissions whose type ordinal equals its tab index, and fills the adapter
 * view model on the main thread. A full list clears and refills the adapter, while a further page
 * is appended one item at a time with an insertion event for each. After either one, when the
 * adapter size reaches the main view model's current total, addBottomItem is called, so that
 * lambda must be assigned before any list arrives. Order clicks from the adapter are passed on
 * through listItemSubject.
 */
package kr.co.dordetro.owner.ui.orderlist2

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.subjects.PublishSubject
import kr.co.dordetro.owner.common.ActionViewModel
import kr.co.dordetro.owner.packet.data.OrderListInfoData
import kr.co.dordetro.owner.ui.orderlist.holder.LiveOrderHolder
import kr.co.dordetro.owner.ui.orderlist.holder.OrderInfoHolder
import kr.co.dordetro.owner.ui.orderlist.viewmodel.OrderListViewModelImpl as OrderListAdapterViewModel
import kr.co.dordetro.owner.util.Logger
import kr.co.dordetro.owner.util.plusAssign

class OrderListViewModel(
    private val mainViewModel: OrderListMainViewModel,
    private val orderListAdapterViewModel: OrderListAdapterViewModel,
    private val tabIndex: Int
) : ActionViewModel(), LiveOrderHolder.OnDetailClickListener, OrderInfoHolder.OnOrderClickListener {

    lateinit var addBottomItem: () -> Unit
    private val listItemSubject: PublishSubject<OrderListInfoData> = PublishSubject.create()

    init {
        disposables += mainViewModel.getOrderListSubject()
            .filter { (type, _) -> type.ordinal == tabIndex }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (_, orderListData) ->
                orderListAdapterViewModel.clear()
                // With a total of zero the adapter gets one null item of type 2 in place of the
                // list, whatever orderListData holds.
                if (mainViewModel.getCurrentTotalCount() == 0) {
                    orderListAdapterViewModel.addItem(null, 2)
                } else {
                    orderListAdapterViewModel.addItemsOfType(orderListData, tabIndex)
                }
                orderListAdapterViewModel.dataSetChangedListener.invoke()
                // Example: with a total of 5 and 5 items loaded, the bottom item is added; with a
                // total of 12 and 7 loaded, it is not.
                if (mainViewModel.getCurrentTotalCount() == orderListAdapterViewModel.getSize()) {
                    addBottomItem()
                }
                refreshAdapter(tabIndex)
            }, OrderListDataErrorLogger)

        disposables += mainViewModel.getAdditionalOrderListSubject()
            .filter { (type, _) -> type.ordinal == tabIndex }
            .toFlowable(BackpressureStrategy.BUFFER)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (_, orderListData) -> processItemStream(Flowable.fromIterable(orderListData)) }, AdditionalOrderListErrorLogger)

        registerAdapterListeners(orderListAdapterViewModel)
    }

    companion object {
        private const val TAG = "OrderListViewModel"
    }

    private object OrderListDataErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            Logger.error(TAG, "@## getOrderListData error " + throwable.message)
        }
    }

    private object AdditionalOrderListErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            Logger.error(TAG, "@## getAdditionalOrderListData error " + throwable.message)
        }
    }

    private object LoadOrderListItemsErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            Logger.error(TAG, "@## loadOrderListItems error " + throwable.message)
        }
    }

    /**
     * Releases the adapter's resources every time, and starts the countdown again only when there
     * are orders, so an empty tab runs none.
     */
    private fun refreshAdapter(type: Int) {
        orderListAdapterViewModel.releaseResources()

        if (mainViewModel.getCurrentTotalCount() > 0) {
            orderListAdapterViewModel.startCountdown(type)
        }
    }

    fun clear() = onCleared()

    fun getListItemSubject(): PublishSubject<OrderListInfoData> = listItemSubject

    private fun processItemStream(stream: Flowable<OrderListInfoData>) {
        disposables += stream
            .observeOn(AndroidSchedulers.mainThread())
            .map(Function<OrderListInfoData, Pair<Int, Int>> { listItem ->
                val lastPosition = orderListAdapterViewModel.getSize()
                when (tabIndex) {
                    0 -> orderListAdapterViewModel.addItem(listItem, 0)
                    1 -> orderListAdapterViewModel.addItem(listItem, 1)
                }
                Pair(lastPosition, 1)
            })
            .subscribe({ (lastPosition, count) ->
                orderListAdapterViewModel.rangeInsertedListener.invoke(lastPosition, count)
            }, LoadOrderListItemsErrorLogger, {
                // Runs once every item of the page has been added, so the bottom item comes after
                // the last one.
                if (mainViewModel.getCurrentTotalCount() == orderListAdapterViewModel.getSize()) {
                    addBottomItem()
                }
            })
        refreshAdapter(tabIndex)
    }

    private fun registerAdapterListeners(adapterViewModel: OrderListAdapterViewModel) {
        // The same instance handles both order clicks and detail clicks for the shared adapter
        // view model.
        adapterViewModel.orderClickListener = this
        adapterViewModel.detailClickListener = this
    }

    override fun onOrderClick(data: OrderListInfoData?) {
        // Null clicks are ignored; any other click is published on listItemSubject.
        if (data != null) {
            listItemSubject.onNext(data)
        }
    }
}
