package kr.co.dordetro.owner.ui.photo.picker

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.canhub.cropper.CropImageView
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.common.ui.ThumbnailImageView
import kr.co.dordetro.owner.ui.photo.PhotoTestBase
import kr.co.dordetro.owner.ui.photo.TestMediaStore.Companion.put
import kr.co.dordetro.owner.ui.photo.edit.PhotoEditActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Grid, header and folder drop-down helpers shared with the preview test. */
fun Activity.header() = findViewById<TextView>(R.id.tv_current_folder_name).text.toString()
fun Activity.grid() = findViewById<RecyclerView>(R.id.rv_photos)
fun Activity.thumb(i: Int) = grid().findViewHolderForAdapterPosition(i)!!.itemView

/** Opens the folder drop-down; returns the folder names it lists and clicks [choose] if given. */
fun Activity.folders(choose: String? = null): List<String> {
    findViewById<View>(R.id.cl_current_folder).performClick()
    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
    val list = shadowOf(application).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_photo_folders)
    val rows = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    rows.firstOrNull { it.findViewById<TextView>(R.id.tv_folder_name).text == choose }?.performClick()
    return rows.map { it.findViewById<TextView>(R.id.tv_folder_name).text.toString() }
}

@RunWith(RobolectricTestRunner::class)
class PhotoPickerActivityTest : PhotoTestBase() {

    @Test
    fun picksFromMediaStoreFoldersAndEditsTheSelectedPhoto() {
        put("DCIM/Camera/a1.jpg", 640, 480)
        put("DCIM/Camera/a2.jpg", 800, 600)
        put("Download/c1.jpg", 300, 200)
        val appFolder = app.getString(R.string.app_name2)
        put("Pictures/$appFolder/b1.png", 400, 400)
        put("Pictures/$appFolder/b2.png", 500, 500)

        val picker = Robolectric.buildActivity(PhotoPickerActivity::class.java, fromHome(R.id.ly_edit_photos)).setup().get()
        assertEquals(101, shadowOf(picker).lastRequestedPermission.requestCode)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        picker.onRequestPermissionsResult(101, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        settle(300)
        // the app's own folder is shown first
        assertEquals(appFolder, picker.header())
        assertEquals(2, picker.grid().adapter!!.itemCount)
        fun active(i: Int) = picker.thumb(i).findViewById<ThumbnailImageView>(R.id.iv_photo_thumbnail).active
        assertTrue(active(0) && !active(1))
        picker.thumb(1).performClick()
        settle()
        assertTrue(!active(0) && active(1))

        // the drop-down lists the other folders, dims the screen, and a choice replaces the grid
        val all = app.getString(R.string.all_images)
        assertEquals(setOf(all, "Camera", "Download"), picker.folders(choose = "Camera").toSet())
        settle()
        assertEquals("Camera", picker.header())
        assertEquals(2, picker.grid().adapter!!.itemCount)
        assertFalse(shadowOf(app).latestPopupWindow.isShowing)
        assertEquals(View.GONE, picker.findViewById<View>(R.id.view_dimming).visibility)

        // the newest Camera photo goes to the editor
        picker.click(R.id.rl_edit)
        val edit = next(picker)!!
        assertEquals(PhotoEditActivity::class.java.name, edit.component!!.className)
        assertFalse(edit.hasExtra("from_camera") || edit.hasExtra("from_photo_preview"))
        val editor = Robolectric.buildActivity(PhotoEditActivity::class.java, edit).setup().get()
        assertEquals(Rect(0, 0, 800, 600), editor.findViewById<CropImageView>(R.id.iv_photo_preview).wholeImageRect)

        // a new photo in the store reloads the folders (back on the app's own), each image once
        put("DCIM/Camera/a3.jpg", 100, 100)
        settle(300)
        assertEquals(appFolder, picker.header())
        assertEquals(setOf(all, "Camera", "Download"), picker.folders(choose = "Camera").toSet())
        settle()
        assertEquals(3, picker.grid().adapter!!.itemCount)
    }

    @Test
    fun emptyStoreShowsAllImagesAndEditClosesThePicker() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val picker = Robolectric.buildActivity(PhotoPickerActivity::class.java, fromHome(R.id.ly_edit_photos)).setup().get()
        settle(300)
        assertEquals(app.getString(R.string.all_images), picker.header())
        assertEquals(0, picker.grid().adapter!!.itemCount)
        picker.click(R.id.rl_edit)
        assertTrue(picker.isFinishing)
    }
}
