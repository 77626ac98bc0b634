package kr.co.dordetro.owner.ui.photo.camera

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.canhub.cropper.CropImageView
import com.otaliastudios.cameraview.Grid
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.common.ui.GridLineLayout
import kr.co.dordetro.owner.ui.photo.PhotoTestBase
import kr.co.dordetro.owner.ui.photo.edit.PhotoEditActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder

@RunWith(RobolectricTestRunner::class)
class CameraActivityTest : PhotoTestBase() {

    private fun openCamera(granted: Boolean = true): CameraActivity {
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        return Robolectric.buildActivity(CameraActivity::class.java, fromHome(R.id.ly_take_photos)).setup().get()
            .also { settle() }
    }

    private fun CameraActivity.icon(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId
    private fun CameraActivity.count() = findViewById<TextView>(R.id.tv_timer_count)
    private fun CameraActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** The editor the camera opened: started with from_camera and holding the camera's 1280x720 frame. */
    private fun assertEditorGotPicture(camera: CameraActivity) {
        val intent = next(camera)!!
        assertEquals(PhotoEditActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra("from_camera", false))
        val editor = Robolectric.buildActivity(PhotoEditActivity::class.java, intent).setup().get()
        assertEquals(Rect(0, 0, 1280, 720), editor.findViewById<CropImageView>(R.id.iv_photo_preview).wholeImageRect)
    }

    @Test
    fun asksForTheCameraThenShutterOpensTheEditorWithThePicture() {
        val camera = openCamera(granted = false)
        assertEquals(102, shadowOf(camera).lastRequestedPermission.requestCode)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        camera.onRequestPermissionsResult(102, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))

        camera.click(R.id.iv_take_a_photo)
        settle()
        assertEditorGotPicture(camera)
    }

    @Test
    fun timerCountsDownThreeSecondsAndCanBeCancelled() {
        val camera = openCamera()
        camera.click(R.id.iv_timer)
        settle()
        assertEquals(R.drawable.btn_timer_3_s, camera.icon(R.id.iv_timer))

        camera.click(R.id.iv_take_a_photo)
        settle()
        assertEquals("3", camera.count().text.toString())
        assertEquals(R.drawable.btn_shutter_stop, camera.icon(R.id.iv_take_a_photo))
        settle(1000)
        assertEquals("2", camera.count().text.toString())
        camera.click(R.id.iv_take_a_photo) // cancel
        settle(5000)
        assertEquals(View.GONE, camera.count().visibility)
        assertEquals(R.drawable.btn_shutter, camera.icon(R.id.iv_take_a_photo))
        assertNull(next(camera))

        camera.click(R.id.iv_take_a_photo)
        settle(2000)
        assertEquals("1", camera.count().text.toString())
        settle(1000)
        assertEquals(View.GONE, camera.count().visibility)
        assertEditorGotPicture(camera)

        camera.click(R.id.iv_timer)
        settle()
        assertEquals(R.drawable.btn_timer_off, camera.icon(R.id.iv_timer))
    }

    @Test
    fun orientationGateGridFocusMarkerAndClose() {
        val sensors = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        sensors.addSensor(accelerometer)
        val camera = openCamera()
        fun hold(x: Float, y: Float) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(x, y, 0f)).build())
            settle()
        }
        hold(-9.8f, 0f) // 90 degrees: held upright
        assertTrue(camera.shown(R.id.container_warning) && camera.shown(R.id.container_dummy_control) && camera.shown(R.id.view_dark_screen))
        assertTrue(!camera.shown(R.id.container_control))
        hold(0f, 9.8f) // 0 degrees: sideways for the landscape screen
        assertTrue(camera.shown(R.id.container_control))
        assertTrue(!camera.shown(R.id.container_warning) && !camera.shown(R.id.container_dummy_control) && !camera.shown(R.id.view_dark_screen))

        val grid = camera.findViewById<GridLineLayout>(R.id.container_grid)
        camera.click(R.id.iv_grid)
        assertEquals(Grid.DRAW_3X3, grid.gridMode)
        assertEquals(R.drawable.btn_3_guide_on, camera.icon(R.id.iv_grid))
        camera.click(R.id.iv_grid)
        assertEquals(Grid.OFF, grid.gridMode)
        assertEquals(R.drawable.btn_3_guide_off, camera.icon(R.id.iv_grid))

        val preview = camera.findViewById<View>(R.id.camera)
        val marker = camera.findViewById<View>(R.id.iv_camera_focus)
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200f, 150f, 0))
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200f, 150f, 0))
        val margin = Math.round(39 * camera.resources.displayMetrics.density)
        assertEquals(200f - margin, marker.x)
        assertEquals(150f - margin, marker.y)
        assertTrue(camera.shown(R.id.iv_camera_focus))
        settle(300) // the focus ends
        assertEquals(View.GONE, marker.visibility)

        camera.click(R.id.iv_camera_close)
        assertTrue(camera.isFinishing)
    }
}
