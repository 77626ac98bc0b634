/*
 * Binds local photo thumbnails to a RecyclerView: the base adapter gets a new
 * PreviewViewModelImpl, and each row holder receives the adapter's viewModel for reading items and
 * reporting taps.
 */
package kr.co.dordetro.owner.ui.photo.picker.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kr.co.dordetro.owner.base.BaseAdapter2
import kr.co.dordetro.owner.ui.photo.picker.holder.PreviewViewHolder
import kr.co.dordetro.owner.ui.photo.picker.viewmodel.PreviewViewModel
import kr.co.dordetro.owner.ui.photo.picker.viewmodel.PreviewViewModelImpl

class PreviewAdapter(context: Context?) : BaseAdapter2<PreviewViewModel>(PreviewViewModelImpl(context)) {

    override fun createItemHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PreviewViewHolder(parent, viewModel)
    }
}
