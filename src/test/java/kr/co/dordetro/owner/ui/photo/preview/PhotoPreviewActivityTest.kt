package kr.co.dordetro.owner.ui.photo.preview

import android.Manifest
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.ui.photo.PhotoTestBase
import kr.co.dordetro.owner.ui.photo.TestMediaStore
import kr.co.dordetro.owner.ui.photo.TestMediaStore.Companion.put
import kr.co.dordetro.owner.ui.photo.edit.PhotoEditActivity
import kr.co.dordetro.owner.ui.photo.picker.folders
import kr.co.dordetro.owner.ui.photo.picker.grid
import kr.co.dordetro.owner.ui.photo.picker.header
import kr.co.dordetro.owner.ui.photo.picker.thumb
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotoPreviewActivityTest : PhotoTestBase() {

    private val appFolder get() = app.getString(R.string.app_name2)

    private fun openPreview(): PhotoPreviewActivity {
        put("DCIM/Camera/a1.jpg", 800, 600)
        put("Pictures/$appFolder/b1.png", 400, 400)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        return Robolectric.buildActivity(PhotoPreviewActivity::class.java, fromHome(R.id.ly_preview_photos)).setup().get()
            .also { settle(300) }
    }

    private fun PhotoPreviewActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** Taps the first photo of the grid; true once it is drawn into the sample image [sample]. */
    private fun PhotoPreviewActivity.showFirstPhotoIn(sample: Int): Boolean {
        thumb(0).performClick()
        settle()
        return !shown(R.id.rv_photos) && waitFor { findViewById<ImageView>(sample)?.drawable != null }
    }

    @Test
    fun sampleScreensShowTheChosenPhotoAndEditReturnsHere() {
        val preview = openPreview()
        assertEquals(appFolder, preview.header())
        assertTrue(!preview.shown(R.id.tv_edit) && !preview.shown(R.id.tv_save) && preview.shown(R.id.tv_finish))

        preview.click(R.id.tv_representative_screen)
        settle()
        val tab = preview.findViewById<TextView>(R.id.tv_representative_screen)
        assertEquals(3, preview.findViewById<ViewPager>(R.id.view_pager_preview_sample).currentItem)
        assertTrue(tab.isSelected && !preview.findViewById<View>(R.id.tv_menu_detail).isSelected)
        assertEquals(preview.getString(R.string.this_screen_is_a_selected_screen_example, tab.text),
            preview.findViewById<TextView>(R.id.tv_alert_message).text.toString())
        assertTrue(!preview.shown(R.id.rv_photos))
        preview.click(R.id.cl_current_folder) // grid back
        assertTrue(preview.shown(R.id.rv_photos))

        preview.folders(choose = "Camera")
        settle()
        assertEquals("Camera", preview.header())
        assertTrue(preview.shown(R.id.tv_edit) && preview.shown(R.id.tv_save) && !preview.shown(R.id.tv_finish))
        assertTrue(preview.showFirstPhotoIn(R.id.iv_sample_representative_screen))

        preview.click(R.id.tv_edit)
        val edit = next(preview)!!
        assertTrue(edit.getBooleanExtra("from_photo_preview", false))
        val editor = Robolectric.buildActivity(PhotoEditActivity::class.java, edit).setup().get()
        editor.click(R.id.rl_save)
        settle(300)
        val back = next(editor)!!
        assertEquals(PhotoPreviewActivity::class.java.name, back.component!!.className)
        assertTrue(back.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    @Test
    fun saveStoresTheSampleImageAtTheScreenSizeAndReloads() {
        val preview = openPreview()
        preview.folders(choose = "Camera")
        settle()
        assertTrue(preview.showFirstPhotoIn(R.id.iv_sample_menu_detail))

        preview.click(R.id.tv_save)
        settle(500)
        assertEquals(preview.getString(R.string.it_has_been_saved), ShadowToast.getTextOfLatestToast())
        val saved = File(TestMediaStore.root, "DCIM/$appFolder").listFiles()!!.single()
        BitmapFactory.decodeFile(saved.path).let { assertEquals(1080 to 640, it.width to it.height) }
        // reloaded: the saved image is in the store (no longer pending)
        settle(300)
        preview.click(R.id.cl_current_folder) // grid back, then the drop-down
        preview.folders(choose = app.getString(R.string.all_images))
        settle()
        assertEquals(3, preview.grid().adapter!!.itemCount)
    }
}
