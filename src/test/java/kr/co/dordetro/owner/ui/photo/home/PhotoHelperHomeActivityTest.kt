/*
 * Opens the photo-helper home screen and checks the guide pager, its dot indicator and where each
 * cover and button leads. Every launch is read back through next, which takes started intents in
 * order. After each click, the test checks either one intent or none.
 */
package kr.co.dordetro.owner.ui.photo.home

import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.ui.photo.PhotoTestBase
import kr.co.dordetro.owner.ui.photo.camera.CameraActivity
import kr.co.dordetro.owner.ui.photo.picker.PhotoPickerActivity
import kr.co.dordetro.owner.ui.photo.preview.PhotoPreviewActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhotoHelperHomeActivityTest : PhotoTestBase() {

    @Test
    fun guidePagesAndButtonsOpenTheirTargets() {
        val home = Robolectric.buildActivity(PhotoHelperHomeActivity::class.java).setup().get()
        settle()
        val pager = home.findViewById<ViewPager>(R.id.view_pager_guide)
        assertEquals(5, pager.adapter!!.count)
        // five dots of 7dp with 10dp between them
        val dp = home.resources.displayMetrics.density
        // The indicator is 5×7 + 4×10 = 75 dp wide, times density, rounded up; at density 1.0 that
        // is 75 px.
        assertEquals(Math.ceil((5 * 7 + 4 * 10) * dp.toDouble()).toInt(), home.findViewById<View>(R.id.indicator_guide).width)

        // Cover fragments are found by their key_guide_position argument, so only pages the pager
        // has currently created can be clicked.
        fun clickCover(position: Int) = home.supportFragmentManager.fragments.filterIsInstance<GuideCoverFragment>()
            .first { it.requireArguments().getInt("key_guide_position") == position }
            .requireView().findViewById<View>(R.id.iv_guide_cover).performClick()
        clickCover(0)
        next(home)!!.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("http://pf.kakao.com/_sampleGuide/1001", it.dataString)
        }
        // Moving to page 3 makes the pager create its neighbours, so the cover at position 2
        // exists to be clicked.
        pager.currentItem = 3
        settle()
        clickCover(2)
        assertEquals("http://pf.kakao.com/_sampleGuide/1003", next(home)!!.dataString)
        clickCover(3)
        clickCover(4)
        // Covers 3 and 4 start nothing.
        assertNull(next(home))

        mapOf(R.id.ly_take_photos to CameraActivity::class.java, R.id.ly_edit_photos to PhotoPickerActivity::class.java,
            R.id.ly_preview_photos to PhotoPreviewActivity::class.java).forEach { (button, target) ->
            home.click(button)
            assertEquals(target.name, next(home)!!.component!!.className)
        }
        // The request button opens an ACTION_VIEW intent for a web address rather than another
        // screen.
        home.click(R.id.ly_request_photos)
        next(home)!!.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://pf.kakao.com/_sampleChannel", it.dataString)
        }
        home.click(R.id.iv_close)
        assertTrue(home.isFinishing)
    }
}
