/*
 * Fills the test media store with photos in three folders, plus the app's own folder, and drives
 * the picker opened from home. It checks the permission flow, folder choice through the drop-down,
 * thumbnail selection, handing the chosen photo to the editor and reloading when the store
 * changes. Two further tests cover a store that throws and an empty store.
 */
package kr.co.dordetro.owner.ui.photo.picker

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.content.pm.PackageManager
import android.graphics.Rect
import android.view.View
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.common.ui.ThumbnailImageView
import kr.co.dordetro.owner.ui.photo.PhotoTestBase
import kr.co.dordetro.owner.ui.photo.TestMediaStore
import kr.co.dordetro.owner.ui.photo.TestMediaStore.Companion.put
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PhotoPickerActivityTest : PhotoTestBase() {

    @Test
    fun picksFromMediaStoreFoldersAndEditsTheSelectedPhoto() {
        val appFolder = app.getString(R.string.app_name2)
        val all = app.getString(R.string.all_images)
        put("DCIM/Camera/a1.jpg", 640, 480)
        put("DCIM/Camera/a2.jpg", 800, 600)
        put("Download/c1.jpg", 300, 200)
        put("Pictures/$appFolder/b1.png", 400, 400)
        put("Pictures/$appFolder/b2.png", 500, 500)

        val picker = fromHome<PhotoPickerActivity>(R.id.ly_edit_photos)
        // The picker asks for storage on start with code 101; that code is replayed after the
        // grant.
        assertEquals(101, shadowOf(picker).lastRequestedPermission.requestCode)
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
        picker.onRequestPermissionsResult(101, arrayOf(READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        settle(300)
        assertEquals(appFolder, picker.header()) // the app's own folder first
        // The app's own folder holds b1 and b2, so the grid has two items.
        assertEquals(2, picker.grid().adapter!!.itemCount)
        fun active() = (0..1).map { picker.thumb(it).findViewById<ThumbnailImageView>(R.id.iv_photo_thumbnail).active }
        // The first thumbnail starts selected, and a click moves the selection to the tapped one.
        assertEquals(listOf(true, false), active())
        picker.thumb(1).performClick()
        settle()
        assertEquals(listOf(false, true), active())

        // the drop-down lists the other folders; a choice replaces the grid and closes it
        assertEquals(setOf(all, "Camera", "Download"), picker.folders(choose = "Camera"))
        assertEquals("Camera", picker.header())
        assertEquals(2, picker.grid().adapter!!.itemCount)
        assertFalse(shadowOf(app).latestPopupWindow.isShowing || picker.shown(R.id.view_dimming))

        // the newest Camera photo goes to the editor
        picker.click(R.id.rl_edit)
        val edit = next(picker)!!
        assertFalse(edit.hasExtra("from_camera") || edit.hasExtra("from_photo_preview"))
        // The store returns rows newest first, so the first Camera photo is a2, at 800x600.
        assertEquals(Rect(0, 0, 800, 600), editorImage(edit))

        // a new photo in the store reloads the folders (back on the app's own), each image once
        put("DCIM/Camera/a3.jpg", 100, 100)
        // The insert notifies the media URI, and the picker reloads within 300 ms, starting again
        // from the app's folder.
        settle(300)
        assertEquals(appFolder, picker.header())
        picker.folders(choose = "Camera")
        // Camera now has a1, a2 and a3.
        assertEquals(3, picker.grid().adapter!!.itemCount)
    }

    @Test
    fun aFailedLoadTakesTheSpinnerDown() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
        TestMediaStore.failing = true
        fromHome<PhotoPickerActivity>(R.id.ly_edit_photos)
        // The failing store makes the query throw, and the spinner must still be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun emptyStoreShowsAllImagesAndEditClosesThePicker() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
        val picker = fromHome<PhotoPickerActivity>(R.id.ly_edit_photos)
        // With no photos, there is no app folder to start in, so the header falls back to all
        // images.
        assertEquals(app.getString(R.string.all_images), picker.header())
        assertEquals(0, picker.grid().adapter!!.itemCount)
        picker.click(R.id.rl_edit)
        // Editing with nothing chosen closes the picker.
        assertTrue(picker.isFinishing)
    }
}
