/*
 * Adds to the adapter model the two row click listeners the holders call, a per-second countdown
 * for one list type, and resource release.
 */
package kr.co.dordetro.owner.ui.orderlist.viewmodel

import kr.co.dordetro.owner.base.viewmodel.AdapterModel
import kr.co.dordetro.owner.ui.orderlist.holder.LiveOrderHolder
import kr.co.dordetro.owner.ui.orderlist.holder.OrderInfoHolder

interface OrderListViewModel: AdapterModel {

    var orderClickListener: OrderInfoHolder.OnOrderClickListener?
    var detailClickListener: LiveOrderHolder.OnDetailClickListener?

    fun startCountdown(type: Int)
    fun releaseResources()

}
