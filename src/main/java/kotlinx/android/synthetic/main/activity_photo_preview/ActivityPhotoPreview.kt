/*
 * Extension properties that look up the photo preview screen's views by id on any Activity, each
 * read finding the view again. Several names repeat those of the photo picker and photo editor
 * packages, and each resolves only against the layout the activity has set. A read before
 * setContentView, or under another layout, throws rather than giving null.
 */
package kotlinx.android.synthetic.main.activity_photo_preview

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import kr.co.dordetro.owner.R

// Views of layout activity_photo_preview (PhotoPreviewActivity).
val Activity.tv_menu_detail: TextView get() = findViewById(R.id.tv_menu_detail)
val Activity.tv_menu_list: TextView get() = findViewById(R.id.tv_menu_list)
/**
 * tv_background_screen and tv_representative_screen match the names in activity_photo_edit; import
 * only this package in a file that reads these views.
 */
val Activity.tv_background_screen: TextView get() = findViewById(R.id.tv_background_screen)
val Activity.tv_representative_screen: TextView get() = findViewById(R.id.tv_representative_screen)
val Activity.rl_close: View get() = findViewById(R.id.rl_close)
val Activity.tv_finish: TextView get() = findViewById(R.id.tv_finish)
val Activity.tv_edit: TextView get() = findViewById(R.id.tv_edit)
val Activity.tv_save: TextView get() = findViewById(R.id.tv_save)
/**
 * Holds the sample pages; the names of the four layout_ files say which page each one shows.
 */
val Activity.view_pager_preview_sample: ViewPager get() = findViewById(R.id.view_pager_preview_sample)
val Activity.rv_photos: RecyclerView get() = findViewById(R.id.rv_photos)
/**
 * A ConstraintLayout, so constraint-specific members are reachable without a cast, unlike the
 * plain View entries.
 */
val Activity.cl_current_folder: ConstraintLayout get() = findViewById(R.id.cl_current_folder)
val Activity.iv_folder_open: ImageView get() = findViewById(R.id.iv_folder_open)
val Activity.tv_folder_select: TextView get() = findViewById(R.id.tv_folder_select)
val Activity.tv_alert_message: TextView get() = findViewById(R.id.tv_alert_message)
val Activity.tv_current_folder_name: TextView get() = findViewById(R.id.tv_current_folder_name)
