/*
 * Binds one RestaurantInfo into a row, writing its name and main phone number, with null values
 * shown as empty text. Each row forwards taps to the shared model's itemClickListener with its
 * adapter position, which the navigator resolves back to an item.
 */
package kr.co.dordetro.owner.ui.restaurantregister.holder

import android.view.ViewGroup
import android.widget.TextView

import kr.co.dordetro.owner.ViewIds
import kr.co.dordetro.owner.base.holder.ModelViewHolder
import kr.co.dordetro.owner.packet.data.RestaurantInfo
import kr.co.dordetro.owner.ui.restaurantregister.viewmodel.RestaurantRegisterViewModel

class RestaurantRegisterViewHolder(layoutRes: Int, parent: ViewGroup?, viewModel: RestaurantRegisterViewModel) :
        ModelViewHolder<RestaurantRegisterViewModel, RestaurantInfo>(layoutRes, parent, viewModel) {

    init {
        itemView?.setOnClickListener { viewModel.itemClickListener(adapterPosition) }
    }

    override fun bindItem(info: RestaurantInfo?) {
        // Lookups tolerate a missing view, so a layout lacking one still binds.
        itemView.findViewById<TextView>(ViewIds.tv_name)?.let { tv ->
            tv.text = info?.name ?: ""
        }
        itemView.findViewById<TextView>(ViewIds.tv_phone_number)?.let { tv ->
            tv.text = info?.mainPhoneNumber ?: ""
        }
    }
}
