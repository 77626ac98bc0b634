/*
 * Adapter for event and notice rows: it builds one DateViewModelImpl from the context and hands
 * that shared model to every EventViewHolder it creates, whatever the view type.
 */
package kr.co.dordetro.owner.ui.list

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kr.co.dordetro.owner.base.BaseAdapter2
import kr.co.dordetro.owner.ui.list.holder.EventViewHolder
import kr.co.dordetro.owner.ui.list.viewmodel.DateViewModel
import kr.co.dordetro.owner.ui.list.viewmodel.DateViewModelImpl

class EventAdapter(context: Context) : BaseAdapter2<DateViewModel>(DateViewModelImpl(context)) {
    override fun createItemHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            EventViewHolder(parent, viewModel)
}
