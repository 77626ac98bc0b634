/*
 * Row holder for an event or notice. It forwards clicks, by row position, to the shared
 * DateViewModel. Binding fills the icon, title, date and new-item badge from an EventInfo, and a
 * null item falls back to the notice look.
 */
package kr.co.dordetro.owner.ui.list.holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.ViewIds
import kr.co.dordetro.owner.base.holder.ModelViewHolder
import kr.co.dordetro.owner.packet.data.EventInfo
import kr.co.dordetro.owner.ui.list.viewmodel.DateViewModel

class EventViewHolder(group: ViewGroup, viewModel: DateViewModel)
    : ModelViewHolder<DateViewModel, EventInfo>(R.layout.list_notice_item, group, viewModel) {

    init {
        itemView.setOnClickListener {
            viewModel.itemClickListener(adapterPosition)
        }
    }

    override fun bindItem(info: EventInfo?) = with(itemView) {
        findViewById<ImageView>(ViewIds.iv_type_icon)?.setImageResource(
            when (info?.type ?: "DEFAULT") {
                "EVENT" -> R.drawable.ic_notice_event
                else -> R.drawable.ic_notice_notice
            }
        )

        findViewById<TextView>(ViewIds.tv_event_title)?.run {
            text = info?.title ?: ""
        }

        findViewById<TextView>(ViewIds.tv_event_date)?.run {
            // Type "EVENT" shows a range as "start ~ end"; any other type, or a null info, shows
            // only the start date, and formatDate turns a null date into an empty string.
            text =
                when (info?.type ?: "DEFAULT") {
                    "EVENT" -> "${viewModel.formatDate(info?.start)} ~ ${viewModel.formatDate(info?.end)}"
                    else -> viewModel.formatDate(info?.start)
                }
        }

        // Only an explicit true shows the badge; false or a null info sets GONE, so the badge
        // takes no space.
        findViewById<ImageView>(ViewIds.iv_event_new)?.visibility = when (info?.isNewItem) {
            true -> View.VISIBLE
            else -> View.GONE
        }
    }
}
