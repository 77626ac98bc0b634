/*
 * Introduction row of the restaurant list: clicks go to the shared AdapterModel with the row
 * position, and binding writes the name, main phone number and introduction status from a
 * RestaurantInfo.
 */
package kr.co.dordetro.owner.ui.list.holder

import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.TextView
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.ViewIds
import kr.co.dordetro.owner.base.holder.ModelViewHolder
import kr.co.dordetro.owner.base.viewmodel.AdapterModel
import kr.co.dordetro.owner.packet.data.RestaurantInfo

class RestaurantViewHolder(group: ViewGroup, viewModel: AdapterModel)
    : ModelViewHolder<AdapterModel, RestaurantInfo>(R.layout.list_restaurants, group, viewModel) {

    init {
        itemView.setOnClickListener {
            viewModel.itemClickListener(adapterPosition)
        }
    }

    override fun bindItem(info: RestaurantInfo?) {
        // A null info passes null to setText, which leaves the view empty.
        itemView.findViewById<TextView>(ViewIds.tv_name).text = info?.name
        itemView.findViewById<TextView>(ViewIds.tv_phone).text = info?.mainPhoneNumber

        // Only an empty status hides the view; a missing one still shows it
        if (info?.introductionStatus?.isEmpty() == true) {
            itemView.findViewById<TextView>(ViewIds.tv_status).visibility = GONE
        } else {
            itemView.findViewById<TextView>(ViewIds.tv_status).text = info?.introductionStatus
            itemView.findViewById<TextView>(ViewIds.tv_status).visibility = VISIBLE
        }
    }
}
