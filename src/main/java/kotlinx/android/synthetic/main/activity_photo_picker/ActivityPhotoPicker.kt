/*
 * Extension properties that look up the photo picker's views by id on any Activity, calling
 * findViewById on each read. rl_close, rv_photos, iv_folder_open, cl_current_folder and
 * tv_current_folder_name also exist in the activity_photo_preview package, so a file imports only
 * one of the two packages or those names clash.
 */
package kotlinx.android.synthetic.main.activity_photo_picker

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import kr.co.dordetro.owner.R

// Views of layout activity_photo_picker (PhotoPickerActivity).
val Activity.iv_folder_open: ImageView get() = findViewById(R.id.iv_folder_open)
/**
 * A plain View; click listeners and visibility are all it offers without a cast.
 */
val Activity.view_dimming: View get() = findViewById(R.id.view_dimming)
val Activity.rv_photos: RecyclerView get() = findViewById(R.id.rv_photos)
val Activity.cl_current_folder: ConstraintLayout get() = findViewById(R.id.cl_current_folder)
val Activity.rl_edit: View get() = findViewById(R.id.rl_edit)
val Activity.rl_close: View get() = findViewById(R.id.rl_close)
val Activity.tv_current_folder_name: TextView get() = findViewById(R.id.tv_current_folder_name)
