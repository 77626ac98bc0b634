/*
 * Adapter for a restaurant list: it shares one DefaultAdapterModel among all its holders and picks
 * the row layout from the view type. A nested decoration draws the list's dividers with the app's
 * own drawable.
 */
package kr.co.dordetro.owner.ui.list

import android.content.Context
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.base.BaseAdapter2
import kr.co.dordetro.owner.base.holder.ModelViewHolder
import kr.co.dordetro.owner.base.viewmodel.AdapterModel
import kr.co.dordetro.owner.base.viewmodel.DefaultAdapterModel
import kr.co.dordetro.owner.packet.data.RestaurantInfo
import kr.co.dordetro.owner.ui.list.holder.RestaurantViewHolder
import kr.co.dordetro.owner.ui.list.holder.ReviewViewHolder

class RestaurantAdapter(context: Context) : BaseAdapter2<AdapterModel>(DefaultAdapterModel(context)) {

    companion object {
        const val VIEW_TYPE_INTRODUCTION = 0
    }

    /**
     * View type 0 gives the introduction row; any other type, such as 1 or -1, gives a review row,
     * and both are built on the same model.
     */
    override fun createItemHolder(parent: ViewGroup, viewType: Int): ModelViewHolder<AdapterModel, RestaurantInfo> = when (viewType) {
        VIEW_TYPE_INTRODUCTION -> RestaurantViewHolder(parent, viewModel)
        else -> ReviewViewHolder(parent, viewModel)
    }

    class DividerDecoration(context: Context, orientation: Int) : DividerItemDecoration(context, orientation) {
        init {
            // If the drawable cannot be loaded, getDrawable returns null, setDrawable is skipped
            // and the default divider of DividerItemDecoration stays.
            ContextCompat.getDrawable(context, R.drawable.divider_restaurant_list)?.apply {
                setDrawable(this)
            }
        }
    }
}
