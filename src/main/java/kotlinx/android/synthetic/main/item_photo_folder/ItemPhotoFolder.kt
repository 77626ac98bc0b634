package kotlinx.android.synthetic.main.item_photo_folder

import android.widget.TextView
import kotlinx.android.extensions.LayoutContainer
import kr.co.dordetro.owner.R

// Views of layout item_photo_folder (FolderViewHolder).
val LayoutContainer.tv_folder_name: TextView get() = containerView!!.findViewById(R.id.tv_folder_name)
