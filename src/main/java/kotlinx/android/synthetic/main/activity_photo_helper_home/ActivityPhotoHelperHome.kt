/*
 * Extension properties that look up the photo guide screen's views by id on any Activity, again on
 * every read. The pager and its page indicator are separate views, each found on its own.
 */
package kotlinx.android.synthetic.main.activity_photo_helper_home

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import kr.co.dordetro.owner.R
import kr.co.dordetro.stubs.indicator.CirclePageIndicator

// Views of layout activity_photo_helper_home (PhotoHelperHomeActivity).
val Activity.view_pager_guide: ViewPager get() = findViewById(R.id.view_pager_guide)
/**
 * The indicator type comes from the app's own stubs package, not from the ViewPager library.
 */
val Activity.indicator_guide: CirclePageIndicator get() = findViewById(R.id.indicator_guide)
val Activity.ly_take_photos: View get() = findViewById(R.id.ly_take_photos)
val Activity.ly_edit_photos: View get() = findViewById(R.id.ly_edit_photos)
val Activity.ly_preview_photos: View get() = findViewById(R.id.ly_preview_photos)
val Activity.ly_request_photos: View get() = findViewById(R.id.ly_request_photos)
/**
 * iv_close is the only entry typed as ImageView; the four ly_ entries are plain Views.
 */
val Activity.iv_close: ImageView get() = findViewById(R.id.iv_close)
