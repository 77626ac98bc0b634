package kotlinx.android.synthetic.main.item_photo_preview

import kotlinx.android.extensions.LayoutContainer
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.common.ui.ThumbnailImageView

// Views of layout item_photo_preview (PreviewViewHolder).
val LayoutContainer.iv_photo_thumbnail: ThumbnailImageView get() = containerView!!.findViewById(R.id.iv_photo_thumbnail)
