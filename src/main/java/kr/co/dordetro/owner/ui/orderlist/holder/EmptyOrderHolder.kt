/*
 * Shows the empty-order layout as a fixed row; bindItem ignores its data, so everything the row
 * displays comes from the layout itself.
 */
package kr.co.dordetro.owner.ui.orderlist.holder

import android.view.ViewGroup
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.base.holder.ModelViewHolder
import kr.co.dordetro.owner.packet.data.OrderListInfoData
import kr.co.dordetro.owner.ui.orderlist.viewmodel.OrderListViewModel

class EmptyOrderHolder(
    parent: ViewGroup,
    viewModel: OrderListViewModel
) : ModelViewHolder<OrderListViewModel, OrderListInfoData>(
    R.layout.item_order_info_empty,
    parent,
    viewModel
) {
    override fun bindItem(data: OrderListInfoData?) {
    }


}
