/*
 * Tests the preview screen, which shows a chosen photo inside sample app screens. openPreview
 * seeds one Camera photo and one photo in the app's folder, grants storage and opens the screen
 * from home. One test covers the tabs, the buttons that depend on the folder and the round trip
 * through the editor. The other saves the sample image and checks the reload.
 */
package kr.co.dordetro.owner.ui.photo.preview

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.content.Intent
import android.graphics.BitmapFactory
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.ui.photo.PhotoTestBase
import kr.co.dordetro.owner.ui.photo.TestMediaStore
import kr.co.dordetro.owner.ui.photo.TestMediaStore.Companion.put
import kr.co.dordetro.owner.ui.photo.edit.PhotoEditActivity
import org.junit.Assert.*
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
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
        return fromHome(R.id.ly_preview_photos)
    }

    /** Taps the first photo: the grid folds away and the photo is drawn into the sample image [sample]. */
    private fun PhotoPreviewActivity.showFirstPhotoIn(sample: Int) {
        thumb(0).performClick()
        settle()
        assertFalse(shown(R.id.rv_photos))
        // Glide decodes on its own threads, so the test polls until the sample view holds a
        // drawable.
        assertTrue(waitFor { findViewById<ImageView>(sample)?.drawable != null })
    }

    @Test
    fun sampleScreensShowTheChosenPhotoAndEditReturnsHere() {
        val preview = openPreview()
        val buttons = listOf(R.id.tv_edit, R.id.tv_save, R.id.tv_finish)
        assertEquals(appFolder, preview.header())
        assertEquals(listOf(false, false, true), buttons.map { preview.shown(it) }) // the app's own photos: finish only

        preview.click(R.id.tv_representative_screen)
        settle()
        val tab = preview.findViewById<TextView>(R.id.tv_representative_screen)
        // The representative tab moves the sample pager to page 3, selects only that tab and hides
        // the grid.
        assertEquals(3, preview.findViewById<ViewPager>(R.id.view_pager_preview_sample).currentItem)
        assertTrue(tab.isSelected && !preview.findViewById<TextView>(R.id.tv_menu_detail).isSelected)
        // The alert message is a format string filled with the tab's own label.
        assertEquals(preview.getString(R.string.this_screen_is_a_selected_screen_example, tab.text),
            preview.findViewById<TextView>(R.id.tv_alert_message).text.toString())
        assertFalse(preview.shown(R.id.rv_photos))
        preview.click(R.id.cl_current_folder) // grid back
        assertTrue(preview.shown(R.id.rv_photos))

        preview.folders(choose = "Camera")
        assertEquals("Camera", preview.header())
        // For photos outside the app's folder, edit and save appear, and finish hides.
        assertEquals(listOf(true, true, false), buttons.map { preview.shown(it) })
        preview.showFirstPhotoIn(R.id.iv_sample_representative_screen)

        preview.click(R.id.tv_edit)
        val edit = next(preview)!!
        // The edit intent is marked as coming from the preview, so the editor's save leads back
        // here, with CLEAR_TOP, rather than to home.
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
        preview.showFirstPhotoIn(R.id.iv_sample_menu_detail)

        preview.click(R.id.tv_save)
        settle(500)
        assertEquals(preview.getString(R.string.it_has_been_saved), ShadowToast.getTextOfLatestToast())
        val saved = File(TestMediaStore.root, "DCIM/$appFolder").listFiles()!!.single()
        // The saved image is 1080x640, whatever the source photo's size.
        BitmapFactory.decodeFile(saved.path).let { assertEquals(1080 to 640, it.width to it.height) }
        // reloaded, with the saved image out of pending
        settle(300)
        preview.click(R.id.cl_current_folder) // grid back, then the drop-down
        preview.folders(choose = app.getString(R.string.all_images))
        // All images now counts a1, b1 and the saved image.
        assertEquals(3, preview.grid().adapter!!.itemCount)
    }
}
