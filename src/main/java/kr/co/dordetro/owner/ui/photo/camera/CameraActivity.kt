/*
 * Runs the camera screen: the view model owns the shutter, timer and photo streams, and this
 * activity turns their events into view changes and camera calls. A shutter tap goes to the view
 * model, which either requests a capture at once or starts a countdown. A capture blinks a dark
 * overlay, shows progress and asks the camera for a picture. The JPEG bytes go back through the
 * view model, are decoded here and open the photo editor. Camera listeners are attached only once
 * camera permission is held.
 */
package kr.co.dordetro.owner.ui.photo.camera

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PointF
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.Grid

import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kr.co.dordetro.owner.base.lifecycle.ActivityViewModelDelegate
import kr.co.dordetro.owner.base.lifecycle.getCustomKey

import java.util.concurrent.TimeUnit

import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.common.ui.GridLineLayout
import kr.co.dordetro.owner.ui.common.ui.BaseActivity
import kr.co.dordetro.owner.ui.photo.edit.PhotoEditActivity
import kr.co.dordetro.owner.util.AppExitHelper
import kr.co.dordetro.owner.util.plusAssign

class CameraActivity : BaseActivity() {

    private val viewModel: CameraViewModel by ActivityViewModelDelegate(
        this,
        CameraViewModel::class.java.getCustomKey()
    ) { CameraViewModel() }

    /**
     * This amount is subtracted from both touch coordinates to place the focus indicator, and it
     * is computed on first use from 39f.
     */
    private val cameraFocusViewMargin by lazy { AppExitHelper.dipToPx(this@CameraActivity, 39f) }

    /**
     * Called from bindClickListeners when permission is already held, or from
     * onRequestPermissionsResult after a grant.
     */
    private fun initCameraCallbacks() {
        findViewById<CameraView>(R.id.camera).let {
            it.setLifecycleOwner(this)
            it.addCameraListener(object : CameraListener() {
                override fun onPictureTaken(jpeg: ByteArray?) {
                    super.onPictureTaken(jpeg)
                    // The view model drops null bytes and otherwise feeds photoBytesSubject, which
                    // is observed below.
                    viewModel.publishPhoto(jpeg)
                }

                override fun onOrientationChanged(orientation: Int) {
                    super.onOrientationChanged(orientation)
                    dismissProgress()
                    // Orientations 0 and 180 show the real controls. Any other value, such as 90
                    // or 270, shows the dummy controls, the warning and the dark overlay instead.
                    val isLandscape = orientation == 0 || orientation == 180
                    findViewById<RelativeLayout>(R.id.container_control).visibility =
                        if (isLandscape) View.VISIBLE else View.GONE
                    findViewById<RelativeLayout>(R.id.container_dummy_control).visibility =
                        if (isLandscape) View.GONE else View.VISIBLE
                    findViewById<RelativeLayout>(R.id.container_warning).visibility =
                        if (isLandscape) View.GONE else View.VISIBLE
                    findViewById<View>(R.id.view_dark_screen).visibility =
                        if (isLandscape) View.GONE else View.VISIBLE
                }

                override fun onFocusEnd(tapped: Boolean, point: PointF?) {
                    super.onFocusEnd(tapped, point)
                    findViewById<View>(R.id.iv_camera_focus).visibility = View.GONE
                }

                override fun onCameraError(exception: CameraException) {
                    super.onCameraError(exception)
                    dismissProgress()
                }
            })
            it.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                    findViewById<View>(R.id.iv_camera_focus).let {
                        // The indicator is hidden, moved and shown again at the touch point. A
                        // null event would throw here.
                        it.visibility = View.GONE
                        it.x = event!!.x - cameraFocusViewMargin
                        it.y = event.y - cameraFocusViewMargin
                        it.visibility = View.VISIBLE
                    }
                    // If this returns false, Android still runs the camera view's own touch
                    // handling.
                    return onTouchEvent(event!!)
                }
            })
        }
    }

    private fun bindClickListeners() {
        findViewById<ImageView>(R.id.iv_take_a_photo).setOnClickListener {
            viewModel.takePicture()
        }
        findViewById<ImageView>(R.id.iv_grid).setOnClickListener {
            findViewById<GridLineLayout>(R.id.container_grid).let {
                // Any mode other than DRAW_3X3, including OFF, switches to DRAW_3X3, and DRAW_3X3
                // switches to OFF. The icon follows the new mode.
                val gridMode = when (it.gridMode) {
                    Grid.DRAW_3X3 -> {
                        findViewById<ImageView>(R.id.iv_grid).setImageResource(R.drawable.btn_3_guide_off)
                        Grid.OFF
                    }

                    else -> {
                        findViewById<ImageView>(R.id.iv_grid).setImageResource(R.drawable.btn_3_guide_on)
                        Grid.DRAW_3X3
                    }
                }
                it.gridMode = gridMode
            }
        }
        findViewById<ImageView>(R.id.iv_timer).setOnClickListener { viewModel.toggleTimer() }
        findViewById<ImageView>(R.id.iv_camera_close).setOnClickListener { if (!isFinishing) finish() }
        // When permission is not yet held, onRequestPermissionsResult attaches the listeners
        // later.
        if (ensureCameraPermission()) initCameraCallbacks()
    }

    /**
     * Capture feedback: the overlay is shown, blinks, and is hidden again when the animation ends.
     */
    private fun blinkDarkScreen() {
        findViewById<View>(R.id.view_dark_screen).visibility = View.VISIBLE
        AnimationUtils.loadAnimation(this@CameraActivity, R.anim.blink).let {
            it.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {}

                override fun onAnimationStart(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    findViewById<View>(R.id.view_dark_screen).visibility = View.GONE
                }
            })
            findViewById<View>(R.id.view_dark_screen).startAnimation(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because both calls below look up views in it.
        setContentView(R.layout.activity_camera)
        bindClickListeners()
        observeViewModel(viewModel)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked.
        if (requestCode == REQUEST_CAMERA_PERMISSION
            && permissions.isNotEmpty()
            && grantResults.isNotEmpty()
            && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            initCameraCallbacks()
        }
    }

    private fun observeViewModel(vm: CameraViewModel) {
        // Each subscription is added to the view model's disposables. A BehaviorSubject replays
        // its latest value to a new subscriber, so the timer icon is set at once, starting from
        // the default false.
        vm.disposables += vm.timerOnOffSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                findViewById<ImageView>(R.id.iv_timer).let { view ->
                    val res = if (it) R.drawable.btn_timer_3_s else R.drawable.btn_timer_off
                    view.setImageResource(res)
                }
            }, TimerToggleErrorHandler)

        // Counts are emitted from the interval's computation thread, so they are moved to the main
        // thread before touching views.
        vm.disposables += vm.timerCountSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                findViewById<TextView>(R.id.tv_timer_count).also { view ->
                    val isCountdown = it > 0
                    view.visibility = if (isCountdown) View.VISIBLE else View.GONE
                    view.text = it.toString()
                    findViewById<ImageView>(R.id.iv_take_a_photo).setImageResource(
                        if (isCountdown) R.drawable.btn_shutter_stop else R.drawable.btn_shutter
                    )
                }
            }, TimerCountErrorHandler)

        // A value arriving within one second of the last one is dropped. true means a countdown
        // began, so only the icon changes, and false means capture now. With the timer, true comes
        // at the tap and false about three seconds later, so neither is dropped.
        vm.disposables += vm.takePicturesSubject.throttleFirst(1000L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ isTimerOn ->
                if (isTimerOn) {
                    findViewById<ImageView>(R.id.iv_take_a_photo).setImageResource(R.drawable.btn_shutter_stop)
                } else {
                    blinkDarkScreen()
                    // Progress stays up until a photo arrives, the photo stream fails, the
                    // orientation changes or the camera reports an error; a closed camera takes none.
                    if (findViewById<CameraView>(R.id.camera).isStarted) showProgress()
                    findViewById<CameraView>(R.id.camera).capturePicture()
                }
            }, ShutterErrorHandler)

        // A second photo within one second is dropped. The decode runs after observeOn, on the
        // main thread. A null bitmap makes the Maybe complete empty, so no editor opens for it.
        // Any error dismisses progress and ends this stream.
        vm.disposables += vm.photoBytesSubject
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .throttleFirst(1000L, TimeUnit.MILLISECONDS)
            .flatMapMaybe { bytes -> Maybe.fromCallable { ByteArrayToBitmapMapper.apply(bytes) } }
            .subscribe({ bitmap ->
                dismissProgress()
                // The bitmap is handed over through PhotoEditActivity's pending slot, and the
                // intent carries from_camera = true.
                PhotoEditActivity.setPendingBitmap(bitmap)
                val intent = Intent(this@CameraActivity, PhotoEditActivity::class.java)
                intent.putExtra("from_camera", true)
                startActivity(intent)
            }, { dismissProgress() })

        // Fires when the shutter is tapped during a countdown.
        vm.disposables += vm.timerStopSubject
            .observeOn(AndroidSchedulers.mainThread())
            .throttleFirst(1000L, TimeUnit.MILLISECONDS)
            .subscribe({
                findViewById<ImageView>(R.id.iv_take_a_photo).setImageResource(R.drawable.btn_shutter)
                findViewById<TextView>(R.id.tv_timer_count).visibility = View.GONE
            }, TimerStopErrorHandler)
    }

}
