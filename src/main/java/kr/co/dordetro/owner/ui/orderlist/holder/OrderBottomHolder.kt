/*
 * Shows the list's bottom layout for view type 3; bindItem ignores its data, so the row never
 * changes between binds.
 */
package kr.co.dordetro.owner.ui.orderlist.holder

import android.view.ViewGroup
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.base.holder.ModelViewHolder
import kr.co.dordetro.owner.packet.data.OrderListInfoData
import kr.co.dordetro.owner.ui.orderlist.viewmodel.OrderListViewModel

class OrderBottomHolder(
        parent: ViewGroup,
        viewModel: OrderListViewModel) : ModelViewHolder<OrderListViewModel, OrderListInfoData>(R.layout.item_order_bottom, parent, viewModel) {


    override fun bindItem(data: OrderListInfoData?) {
    }


}
