/*
 * Drives the camera screen, started from the photo-helper home screen through the base class. It
 * covers the permission request, the shutter and its three-second timer, the orientation gate, the
 * grid toggle, the tap-to-focus marker and closing. Time moves only through settle, which idles
 * the main looper and advances the Rx test clock, so each countdown step is a settle(1000). A
 * picture counts as taken once the next started activity carries from_camera and the editor built
 * from it holds a 1280x720 image.
 */
package kr.co.dordetro.owner.ui.photo.camera

import android.Manifest.permission.CAMERA
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.otaliastudios.cameraview.Grid
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.common.ui.GridLineLayout
import kr.co.dordetro.owner.ui.photo.PhotoTestBase
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class CameraActivityTest : PhotoTestBase() {

    private fun openCamera(granted: Boolean = true): CameraActivity {
        // The grant must come before fromHome, because that call sets the activity up at once;
        // with granted false the screen is left to ask.
        if (granted) shadowOf(app).grantPermissions(CAMERA)
        return fromHome(R.id.ly_take_photos)
    }

    /**
     * Gives the resource id that Robolectric recorded for the ImageView's current drawable, which
     * is how the test tells which icon is showing.
     */
    private fun CameraActivity.icon(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId
    private fun CameraActivity.count() = findViewById<TextView>(R.id.tv_timer_count)

    /** The progress spinner, once the camera has shown one. */
    private fun spinner() = ShadowDialog.getLatestDialog()

    /** The camera opened the editor (from_camera) with its 1280x720 frame. */
    private fun assertEditorGotPicture(camera: CameraActivity) {
        // next consumes Robolectric's started-activity queue, so this must be the first start read
        // after the shutter fires.
        val intent = next(camera)!!
        assertTrue(intent.getBooleanExtra("from_camera", false))
        assertEquals(Rect(0, 0, 1280, 720), editorImage(intent))
    }

    @Test
    fun asksForTheCameraThenShutterOpensTheEditorWithThePicture() {
        val camera = openCamera(granted = false)
        // Without the permission, the screen requests it on start with code 102; the same code is
        // fed back below to report the grant.
        assertEquals(102, shadowOf(camera).lastRequestedPermission.requestCode)
        camera.click(R.id.iv_take_a_photo) // the camera is closed: nothing is taken, no spinner is left up
        settle(1000)
        assertNull(spinner())
        shadowOf(app).grantPermissions(CAMERA)
        // Robolectric does not deliver the result itself, so the callback is invoked by hand after
        // the shadow grant.
        camera.onRequestPermissionsResult(102, arrayOf(CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        camera.click(R.id.iv_take_a_photo)
        settle()
        assertEditorGotPicture(camera)
        assertFalse(spinner()!!.isShowing) // up while the picture was taken, gone once it reached the editor
    }

    @Test
    fun timerCountsDownThreeSecondsAndCanBeCancelled() {
        val camera = openCamera()
        camera.click(R.id.iv_timer)
        settle()
        // One click on the timer button selects the three-second timer, shown by its icon.
        assertEquals(R.drawable.btn_timer_3_s, camera.icon(R.id.iv_timer))
        camera.click(R.id.iv_take_a_photo)
        settle()
        assertEquals("3", camera.count().text.toString())
        // While counting, the shutter shows the stop icon, and pressing it again cancels.
        assertEquals(R.drawable.btn_shutter_stop, camera.icon(R.id.iv_take_a_photo))
        settle(1000)
        assertEquals("2", camera.count().text.toString())
        camera.click(R.id.iv_take_a_photo) // cancel
        // Five seconds runs well past the three-second count, so any shot still pending after the
        // cancel would show up here.
        settle(5000)
        assertNull(spinner()) // nothing modal over the shutter while counting or after the cancel
        assertFalse(camera.shown(R.id.tv_timer_count))
        assertEquals(R.drawable.btn_shutter, camera.icon(R.id.iv_take_a_photo))
        assertNull(next(camera))

        camera.click(R.id.iv_take_a_photo)
        // A fresh countdown starts again from 3: after 2 s it reads 1, and one more second hides
        // the count and takes the picture.
        settle(2000)
        assertEquals("1", camera.count().text.toString())
        settle(1000)
        assertFalse(camera.shown(R.id.tv_timer_count))
        assertEditorGotPicture(camera)
    }

    @Test
    fun orientationGateGridFocusMarkerAndClose() {
        val sensors = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER).also { sensors.addSensor(it) }
        val camera = openCamera()
        fun hold(x: Float, y: Float) {
            // Each built event goes to every listener registered with the shadow sensor manager;
            // settle then lets the screen react.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(x, y, 0f)).build())
            settle()
        }
        // The first three views form the wrong-orientation overlay and container_control holds the
        // live controls, so the two states must be exact opposites.
        val gate = listOf(R.id.container_warning, R.id.container_dummy_control, R.id.view_dark_screen, R.id.container_control)
        hold(-9.8f, 0f) // 90 degrees: upright
        assertEquals(listOf(true, true, true, false), gate.map { camera.shown(it) })
        hold(0f, 9.8f) // 0 degrees: sideways for the landscape screen
        assertEquals(listOf(false, false, false, true), gate.map { camera.shown(it) })

        val grid = camera.findViewById<GridLineLayout>(R.id.container_grid)
        camera.click(R.id.iv_grid)
        // Comparing pairs checks the grid mode and the icon together: the first click turns on the
        // 3x3 grid, and the second turns it off.
        assertEquals(Grid.DRAW_3X3 to R.drawable.btn_3_guide_on, grid.gridMode to camera.icon(R.id.iv_grid))
        camera.click(R.id.iv_grid)
        assertEquals(Grid.OFF to R.drawable.btn_3_guide_off, grid.gridMode to camera.icon(R.id.iv_grid))

        val preview = camera.findViewById<View>(R.id.camera)
        val marker = camera.findViewById<View>(R.id.iv_camera_focus)
        // A down and an up at the same point act as a tap on the preview.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200f, 150f, 0))
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200f, 150f, 0))
        // The marker's top-left sits 39 dp, rounded to pixels, up and left of the tap; at density
        // 1.0 that puts it at (161, 111).
        val margin = Math.round(39 * camera.resources.displayMetrics.density)
        assertEquals(200f - margin to 150f - margin, marker.x to marker.y)
        assertTrue(marker.visibility == View.VISIBLE)
        settle(300) // the focus ends
        assertEquals(View.GONE, marker.visibility)

        // Closing needs no settle; finish is requested synchronously by the click.
        camera.click(R.id.iv_camera_close)
        assertTrue(camera.isFinishing)
    }
}
