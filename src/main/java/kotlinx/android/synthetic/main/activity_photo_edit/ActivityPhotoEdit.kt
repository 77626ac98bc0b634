/*
 * Extension properties that look up the photo editor's views by id on any Activity, afresh on each
 * read. iv_photo_preview has the cropper library's CropImageView type.
 */
package kotlinx.android.synthetic.main.activity_photo_edit

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.canhub.cropper.CropImageView
import kr.co.dordetro.owner.R

// Views of layout activity_photo_edit (PhotoEditActivity).
val Activity.iv_photo_preview: CropImageView get() = findViewById(R.id.iv_photo_preview)
/**
 * rl_back and rl_save are typed as plain View, so only View members such as click listeners can be
 * used without a cast.
 */
val Activity.rl_back: View get() = findViewById(R.id.rl_back)
val Activity.rl_save: View get() = findViewById(R.id.rl_save)
val Activity.tv_background_screen: TextView get() = findViewById(R.id.tv_background_screen)
val Activity.tv_representative_screen: TextView get() = findViewById(R.id.tv_representative_screen)
val Activity.ly_photo_rotation: View get() = findViewById(R.id.ly_photo_rotation)
val Activity.ly_photo_original: View get() = findViewById(R.id.ly_photo_original)
