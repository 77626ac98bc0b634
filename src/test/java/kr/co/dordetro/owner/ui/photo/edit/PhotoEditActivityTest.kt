/*
 * Exercises the photo editor, which receives its bitmap through the static
 * PhotoEditActivity.setPendingBitmap rather than the intent. The first test covers the crop ratio
 * tabs, rotation and restore, and saving into the test media store. The second checks the exit
 * confirmation shown only when the editor came from the camera, including after recreation.
 */
package kr.co.dordetro.owner.ui.photo.edit

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import com.canhub.cropper.CropImageView
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.ui.photo.PhotoTestBase
import kr.co.dordetro.owner.ui.photo.TestMediaStore
import kr.co.dordetro.owner.ui.photo.home.PhotoHelperHomeActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotoEditActivityTest : PhotoTestBase() {

    /**
     * The pending bitmap has to be set before the activity is built; a null makes the editor
     * finish at once, as the last assertion checks.
     */
    private fun editor(fromCamera: Boolean, bitmap: Bitmap? = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)): ActivityController<PhotoEditActivity> {
        PhotoEditActivity.setPendingBitmap(bitmap)
        val intent = Intent(app, PhotoEditActivity::class.java).putExtra("from_camera", fromCamera)
        return Robolectric.buildActivity(PhotoEditActivity::class.java, intent).setup().also { settle() }
    }

    private fun openEditor(fromCamera: Boolean, bitmap: Bitmap? = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)) =
        editor(fromCamera, bitmap).get()

    @Test
    fun cropsWithTheChosenRatioRotatesRestoresAndSavesToTheGallery() {
        val editor = openEditor(fromCamera = false)
        val crop = editor.findViewById<CropImageView>(R.id.iv_photo_preview)
        val original = editor.findViewById<View>(R.id.ly_photo_original)
        // The background tab starts selected.
        assertTrue(editor.findViewById<View>(R.id.tv_background_screen).isSelected)

        editor.click(R.id.tv_representative_screen)
        // Picking the representative screen switches the crop to a 1:1 ratio and deselects the
        // background tab.
        assertEquals(1 to 1, crop.aspectRatio.first to crop.aspectRatio.second)
        assertFalse(editor.findViewById<View>(R.id.tv_background_screen).isSelected)
        editor.click(R.id.ly_photo_rotation)
        settle()
        // One press of rotation leaves the crop at 270 degrees and reveals the restore button.
        assertEquals(270, crop.rotatedDegrees)
        assertEquals(View.VISIBLE, original.visibility)
        settle(1000)
        editor.click(R.id.ly_photo_original)
        settle()
        // Restoring returns the rotation to 0 and hides the button again.
        assertEquals(0, crop.rotatedDegrees)
        assertEquals(View.GONE, original.visibility)

        editor.click(R.id.rl_save)
        settle()
        assertEquals(editor.getString(R.string.it_has_been_saved), ShadowToast.getTextOfLatestToast())
        // The save lands under DCIM plus the app_name2 string in the fake store's root, and it
        // must be the only file there.
        val saved = File(TestMediaStore.root, "DCIM/" + editor.getString(R.string.app_name2)).listFiles()!!.single()
        BitmapFactory.decodeFile(saved.path).let { assertEquals(300 to 300, it.width to it.height) }
        // The return to the home screen is only seen after another 300 ms of clock time.
        settle(300)
        val home = next(editor)!!
        assertEquals(PhotoHelperHomeActivity::class.java.name, home.component!!.className)
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    @Test
    fun leavingUnsavedAsksOnlyWhenFromTheCamera() {
        val controller = editor(fromCamera = true)
        controller.get().onBackPressed()
        settle()
        val dialog = ShadowDialog.getLatestDialog()
        // A back press from a camera photo must raise ExitConfirmDialog rather than finish.
        assertTrue(dialog is ExitConfirmDialog && dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        assertFalse(dialog.isShowing || controller.get().isFinishing)
        // rotated, the editor does not ask again, and a save is told once
        val fromCamera = controller.recreate().get()
        settle()
        // assertSame shows the rebuilt activity made no new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog())
        ShadowToast.reset()
        fromCamera.click(R.id.rl_save)
        settle(300)
        // Exactly one toast means the save is reported once, not once per activity instance.
        assertEquals(1, ShadowToast.shownToastCount())
        fromCamera.click(R.id.rl_back)
        settle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick()
        assertTrue(fromCamera.isFinishing)

        val fromPicker = openEditor(fromCamera = false)
        fromPicker.click(R.id.rl_back)
        // An editor opened from the picker finishes on back without asking.
        assertTrue(fromPicker.isFinishing)
        // without an image handed over the editor closes at once
        assertTrue(openEditor(fromCamera = false, bitmap = null).isFinishing)
    }
}
