/*
 * Binds media folders to a RecyclerView: the base adapter gets a new FolderViewModelImpl, and each
 * row holder created here receives the adapter's viewModel, which supplies its folder and takes
 * its clicks.
 */
package kr.co.dordetro.owner.ui.photo.picker.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kr.co.dordetro.owner.base.BaseAdapter2
import kr.co.dordetro.owner.ui.photo.picker.holder.FolderViewHolder
import kr.co.dordetro.owner.ui.photo.picker.viewmodel.FolderViewModel
import kr.co.dordetro.owner.ui.photo.picker.viewmodel.FolderViewModelImpl

class FolderAdapter(context: Context?) : BaseAdapter2<FolderViewModel>(FolderViewModelImpl(context)) {

    /**
     * Every holder shares the one adapter view model, so a tap in any row reaches the same
     * folderSubject.
     */
    override fun createItemHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FolderViewHolder(parent, viewModel)
    }
}
