/*
 * Builds the photo helper home screen: a swipeable strip of guide covers with a page indicator,
 * tiles leading to the camera, photo picker and preview screens, a tile opening an external web
 * page, and a close button. onCreate inflates the layout before setupView, since the synthetic
 * view properties used there look views up in it.
 */
package kr.co.dordetro.owner.ui.photo.home

import android.content.Intent
import android.content.Intent.ACTION_VIEW
import android.net.Uri
import android.os.Bundle
import kotlinx.android.synthetic.main.activity_photo_helper_home.*
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.util.dpToPx
import kr.co.dordetro.owner.ui.common.ui.BaseActivity
import kr.co.dordetro.owner.ui.photo.camera.CameraActivity
import kr.co.dordetro.owner.ui.photo.home.adapter.PhotoGuidePagerAdapter
import kr.co.dordetro.owner.ui.photo.picker.PhotoPickerActivity
import kr.co.dordetro.owner.ui.photo.preview.PhotoPreviewActivity

class PhotoHelperHomeActivity : BaseActivity() {

    /**
     * Lazy, so the adapter and its fragment manager are first touched inside setupView, after the
     * activity is created.
     */
    private val pagerAdapter by lazy { PhotoGuidePagerAdapter(supportFragmentManager) }

    private fun setupView() {
        view_pager_guide.adapter = pagerAdapter

        indicator_guide
            .also {
                it.setRadiusInterval(it.context.dpToPx(10.0f))
            }
            .setViewPager(view_pager_guide)

        // The in-app tiles use explicit intents with no extras and keep this screen on the back
        // stack.
        ly_take_photos.setOnClickListener {
            startActivity(Intent(this, CameraActivity::class.java))
        }

        ly_edit_photos.setOnClickListener {
            startActivity(Intent(this, PhotoPickerActivity::class.java))
        }

        ly_preview_photos.setOnClickListener {
            startActivity(Intent(this, PhotoPreviewActivity::class.java))
        }

        ly_request_photos.setOnClickListener {
            Intent(ACTION_VIEW)
                .also {
                    it.data = Uri.parse("https://pf.kakao.com/_sampleChannel")
                }
                .also { intent ->
                    startActivity(intent)
                }
        }

        iv_close.setOnClickListener {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_photo_helper_home)

        setupView()
    }
}
