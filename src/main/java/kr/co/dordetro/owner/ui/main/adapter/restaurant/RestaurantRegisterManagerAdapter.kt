/*
 * Supplies the RecyclerView adapter for the restaurant list: it builds a
 * RestaurantRegisterViewModelImpl as the data model and creates holders that all share that model,
 * so holders read items and report taps through it.
 */
package kr.co.dordetro.owner.ui.main.adapter.restaurant

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.base.BaseAdapter2
import kr.co.dordetro.owner.ui.restaurantregister.holder.RestaurantRegisterViewHolder
import kr.co.dordetro.owner.ui.restaurantregister.viewmodel.RestaurantRegisterViewModel
import kr.co.dordetro.owner.ui.restaurantregister.viewmodel.RestaurantRegisterViewModelImpl

class RestaurantRegisterManagerAdapter(context: Context?) : BaseAdapter2<RestaurantRegisterViewModel>(RestaurantRegisterViewModelImpl(context)) {

    override fun createItemHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // view type 100 uses the registered-restaurants list layout, every other type the item layout
        return when (viewType) {
            // Both branches build the same holder class and only the layout differs, so the type
            // given when items are added picks the layout; the navigator adds type 200, which
            // takes the else branch.
            100 -> RestaurantRegisterViewHolder(R.layout.list_registered_restaurants, parent, viewModel)
            else -> RestaurantRegisterViewHolder(R.layout.item_restaurant_manage, parent, viewModel)
        }
    }
}
