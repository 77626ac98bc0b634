/*
 * Shows one local photo as a centre-cropped Glide thumbnail and reports taps by pushing the row's
 * adapter position to the shared preview view model.
 */
package kr.co.dordetro.owner.ui.photo.picker.holder

import android.view.ViewGroup
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.item_photo_preview.*
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.base.holder.ModelViewHolder
import kr.co.dordetro.owner.ui.localmedia.LocalMedia
import kr.co.dordetro.owner.ui.photo.picker.viewmodel.PreviewViewModel

class PreviewViewHolder(group: ViewGroup?, viewModel: PreviewViewModel)
    : ModelViewHolder<PreviewViewModel, LocalMedia>(R.layout.item_photo_preview, group, viewModel) {

    init {
        itemView.setOnClickListener {
            // adapterPosition is RecyclerView.NO_POSITION (-1) while the row is detached;
            // PreviewViewModelImpl.selectItem returns early on negative positions.
            viewModel.emitPosition(adapterPosition)
        }
    }

    override fun bindItem(item: LocalMedia?) {
        item?.let {
            // Without a context the image load is skipped, but the active flag below is still
            // applied.
            context?.let { context ->
                Glide.with(context)
                        .load(it.uri)
                        .centerCrop()
                        .into(iv_photo_thumbnail)
            }
            // Copies isActive, which PreviewViewModelImpl sets on the selected item.
            iv_photo_thumbnail.active = it.isActive
        }
    }
}
