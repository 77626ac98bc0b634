package kr.co.dordetro.owner.ui.orderlist2

import kr.co.dordetro.owner.common.ActionViewModel
import kr.co.dordetro.owner.packet.data.OrderListInfoData
import kr.co.dordetro.owner.ui.orderlist.holder.LiveOrderHolder
import kr.co.dordetro.owner.ui.orderlist.holder.OrderInfoHolder
import kr.co.dordetro.owner.ui.orderlist.adapter.viewmodel.OrderListAdapterViewModel
import kr.co.dordetro.owner.util.Logger
import kr.co.dordetro.owner.util.plusAssign

class OrderListViewModel(
    private val mainViewModel: OrderListMainViewModel,
    private val orderListAdapterViewModel: OrderListAdapterViewModel,
    private val tabIndex: Int
) : ActionViewModel(), LiveOrderHolder.OnDetailClickListener, OrderInfoHolder.OnOrderClickListener {

    /**
     * Must be assigned before the first list arrives, or reading it throws.
     */
    lateinit var loadBottomEmptyViewHolder: () -> Unit
    private val listItemSubject: f.a.j0.b<OrderListInfoData> = f.a.j0.b.c()

    init {
        // Relies on WAITING and PROCESSING ordinals being 0 and 1, the same numbers as the tab
        // indices.
        disposables += mainViewModel.getOrderListSubject()
            .filter { (type, _) -> type.ordinal == tabIndex }
            .observeOn(f.a.a0.b.a.a())
            .subscribe({ (_, orderListData) ->
                orderListAdapterViewModel.clear()
                // With a total of zero, the received list is ignored and a single null item is
                // added with 2.
                if (mainViewModel.getCurrentTotalCount() == 0) {
                    orderListAdapterViewModel.addItem(null, 2)
                } else {
                    orderListAdapterViewModel.addItemsAt(orderListData, tabIndex)
                }
                orderListAdapterViewModel.getDataSetChangedListener().invoke()
                // When the adapter holds every order of the total, the bottom holder is loaded,
                // e.g. total 7 and 7 items.
                if (mainViewModel.getCurrentTotalCount() == orderListAdapterViewModel.size()) {
                    loadBottomEmptyViewHolder()
                }
                refreshAdapter(tabIndex)
            }, OrderListDataErrorLogger)

        disposables += mainViewModel.getAdditionalOrderListSubject()
            .filter { (type, _) -> type.ordinal == tabIndex }
            .toFlowable(f.a.a.BUFFER)
            .a(f.a.a0.b.a.a())
            .a({ (_, orderListData) -> processItemStream(f.a.f_2.a(orderListData)) }, AdditionalOrderListErrorLogger)

        registerAdapterListeners(orderListAdapterViewModel)
    }

    companion object {
        private const val TAG = "OrderListViewModel"
    }

    private object OrderListDataErrorLogger : f.a.c0.f_2<Throwable> {
        override fun accept(throwable: Throwable) {
            Logger.e(TAG, "@## getOrderListData error " + throwable.message)
        }
    }

    private object AdditionalOrderListErrorLogger : f.a.c0.f_2<Throwable> {
        override fun accept(throwable: Throwable) {
            Logger.e(TAG, "@## getAdditionalOrderListData error " + throwable.message)
        }
    }

    private object LoadOrderListItemsErrorLogger : f.a.c0.f_2<Throwable> {
        override fun accept(throwable: Throwable) {
            Logger.e(TAG, "@## loadOrderListItems error " + throwable.message)
        }
    }

    private fun refreshAdapter(toIndex: Int) {
        orderListAdapterViewModel.releaseResources()

        // The countdown restarts only when there are orders. Resources are released either way.
        if (mainViewModel.getCurrentTotalCount() > 0) {
            orderListAdapterViewModel.startCountdown(toIndex)
        }
    }

    fun clear() = onCleared()

    fun getListItemSubject(): f.a.j0.b<OrderListInfoData> = listItemSubject

    private fun processItemStream(stream: f.a.f_2<OrderListInfoData>) {
        // Items are added one at a time. Each emits (size before insert, 1), e.g. a 7-item list
        // reports an insertion at 7.
        disposables += stream
            .a(f.a.a0.b.a.a())
            .a(f.a.c0.n<OrderListInfoData, Pair<Int, Int>> { listItem ->
                val lastPosition = orderListAdapterViewModel.size()
                when (tabIndex) {
                    0 -> orderListAdapterViewModel.addItem(listItem, 0)
                    1 -> orderListAdapterViewModel.addItem(listItem, 1)
                }
                Pair(lastPosition, 1)
            })
            .a({ (lastPosition, count) ->
                orderListAdapterViewModel.getRangeInsertedListener().invoke(lastPosition, count)
            }, LoadOrderListItemsErrorLogger, {
                // Checked once the page stream completes, not after each item.
                if (mainViewModel.getCurrentTotalCount() == orderListAdapterViewModel.size()) {
                    loadBottomEmptyViewHolder()
                }
            })
        refreshAdapter(tabIndex)
    }

    private fun registerAdapterListeners(adapterViewModel: OrderListAdapterViewModel) {
        adapterViewModel.setOrderClickListener(this)
        adapterViewModel.setDetailClickListener(this)
    }

    override fun onOrderClick(data: OrderListInfoData?) {
        // Null clicks are ignored.
        if (data != null) {
            listItemSubject.onNext(data)
        }
    }
}
