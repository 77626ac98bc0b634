/*
 * Turns each view type the shared view model reports into a row holder, and passes that same view
 * model to every holder it creates.
 */
package kr.co.dordetro.owner.ui.orderlist

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kr.co.dordetro.owner.base.BaseAdapter2
import kr.co.dordetro.owner.ui.orderlist.holder.EmptyOrderHolder
import kr.co.dordetro.owner.ui.orderlist.holder.LiveOrderHolder
import kr.co.dordetro.owner.ui.orderlist.holder.OrderBottomHolder
import kr.co.dordetro.owner.ui.orderlist.holder.OrderInfoHolder
import kr.co.dordetro.owner.ui.orderlist.viewmodel.OrderListViewModel

class OrderListAdapter(viewModel: OrderListViewModel) : BaseAdapter2<OrderListViewModel>(viewModel) {

    /**
     * Type 0 gets the live countdown row, 1 the order info row and 3 the bottom row; type 2, which
     * OrderListViewModelImpl gives to unrecognised statuses, falls to the empty row.
     */
    override fun createItemHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> LiveOrderHolder(parent, viewModel)
            1 -> OrderInfoHolder(parent, viewModel)
            3 -> OrderBottomHolder(parent, viewModel)
            else -> EmptyOrderHolder(parent, viewModel)
        }
    }
}
