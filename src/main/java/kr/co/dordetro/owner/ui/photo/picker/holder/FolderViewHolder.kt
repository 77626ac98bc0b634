/*
 * Shows one media folder's name in an item_photo_folder row and turns a tap on that row into a
 * selectFolder call on the shared view model.
 */
package kr.co.dordetro.owner.ui.photo.picker.holder

import android.view.ViewGroup
import kotlinx.android.synthetic.main.item_photo_folder.*
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.base.holder.ModelViewHolder
import kr.co.dordetro.owner.ui.localmedia.LocalMediaFolder
import kr.co.dordetro.owner.ui.photo.picker.viewmodel.FolderViewModel

class FolderViewHolder(group: ViewGroup?, viewModel: FolderViewModel)
    : ModelViewHolder<FolderViewModel, LocalMediaFolder>(R.layout.item_photo_folder, group, viewModel) {

    init {
        with(itemView) {
            // The folder is looked up by adapterPosition when the tap happens, so a recycled row
            // selects its current folder; an item that is not a LocalMediaFolder is ignored.
            setOnClickListener {
                (viewModel.getItem(adapterPosition) as? LocalMediaFolder)?.let {
                    viewModel.selectFolder(it)
                }
            }
        }
    }

    override fun bindItem(item: LocalMediaFolder?) {
        // A null item leaves the row's previous text unchanged.
        item?.let {
            tv_folder_name.text = it.name
        }
    }
}
