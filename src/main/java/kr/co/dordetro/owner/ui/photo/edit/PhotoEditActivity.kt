/*
 * Lets the user crop and rotate a bitmap handed over through the companion object, then save the
 * crop at a chosen size. Clicks go to PhotoEditViewModel, and bindViewModel observes its subjects
 * on the main thread to toggle the restore-original button, show toasts, open the next screen
 * after a save and show the exit dialog. The bitmap is static state: setPendingBitmap must run
 * before launch, onCreate finishes without it, and onDestroy recycles and clears it unless the
 * activity is only being recreated.
 */
package kr.co.dordetro.owner.ui.photo.edit

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Toast

import kr.co.dordetro.owner.base.lifecycle.ActivityViewModelDelegate
import kr.co.dordetro.owner.base.lifecycle.getCustomKey

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_photo_edit.*

import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.ui.common.ui.BaseActivity
import kr.co.dordetro.owner.ui.photo.home.PhotoHelperHomeActivity
import kr.co.dordetro.owner.ui.photo.preview.PhotoPreviewActivity
import kr.co.dordetro.owner.util.plusAssign

class PhotoEditActivity : BaseActivity() {

    companion object {
        // Image to edit, handed over before this screen is started
        private var pendingBitmap: Bitmap? = null

        /**
         * Call before starting this activity; a null bitmap makes onCreate finish without binding
         * anything.
         */
        fun setPendingBitmap(bitmap: Bitmap?) {
            pendingBitmap = bitmap
        }
    }

    private val viewModel: PhotoEditViewModel by ActivityViewModelDelegate(this, PhotoEditViewModel::class.java.getCustomKey()) { PhotoEditViewModel() }

    /**
     * A missing extra means false, so back and the back button leave without asking.
     */
    private val fromCamera: Boolean by lazy { intent.getBooleanExtra("from_camera", false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_edit)

        if (pendingBitmap == null) {
            finish()
            return
        }

        bindListeners()
        bindViewModel(viewModel)
        ensureStoragePermissions(true)
    }

    override fun onBackPressed() {
        if (fromCamera) {
            viewModel.showExitDialog()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // On a configuration change the bitmap is kept, so the recreated activity still finds it
        // in onCreate instead of finishing.
        if (!isChangingConfigurations) {
            pendingBitmap?.recycle()
            pendingBitmap = null
        }
    }

    private fun bindListeners() {
        updatePreview()
        iv_photo_preview.setOnSetCropOverlayMovedListener {
            viewModel.publishImageChanged(true)
        }
        rl_back.setOnClickListener {
            if (fromCamera) viewModel.showExitDialog() else finish()
        }
        rl_save.setOnClickListener {
            val bitmap = iv_photo_preview.croppedImage!!
            // The view model drops saves repeated within one second and writes the image off the
            // main thread at the current crop size.
            viewModel.publishBitmap(bitmap)
        }
        // Background is the default preset, matching the view model's initial crop size of 1080 by
        // 640.
        tv_background_screen.isSelected = true
        tv_background_screen.setOnClickListener {
            tv_background_screen.isSelected = true
            tv_representative_screen.isSelected = false
            // 27:16 is 1080:640 divided by 40, so the crop frame has the same shape as the saved
            // image.
            iv_photo_preview.setAspectRatio(27, 16)
            viewModel.setCropSize(1080, 640)
        }

        tv_representative_screen.setOnClickListener {
            tv_representative_screen.isSelected = true
            tv_background_screen.isSelected = false
            // 1:1 keeps the frame in the shape of the 300 by 300 output.
            iv_photo_preview.setAspectRatio(1, 1)
            viewModel.setCropSize(300, 300)
        }

        ly_photo_rotation.setOnClickListener {
            iv_photo_preview.rotateImage(-90)
            viewModel.publishImageChanged(true)
        }

        ly_photo_original.setOnClickListener {
            // Hides the restore button and reloads the handed-over bitmap into the view.
            viewModel.publishImageChanged(false)
            updatePreview()
        }
    }

    private fun updatePreview() {
        val bitmap = pendingBitmap ?: return
        iv_photo_preview.clearImage()
        iv_photo_preview.setImageBitmap(bitmap)
    }

    private fun bindViewModel(viewModel: PhotoEditViewModel) {
        // Only a change of value reaches the button, so a burst of overlay moves toggles it once.
        // The subscriptions are this activity's, cleared when it is destroyed.
        disposables += viewModel.onImageChangedSubject.distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ changed ->
                    if (changed) {
                        ly_photo_original.visibility = View.VISIBLE
                    } else {
                        ly_photo_original.visibility = View.GONE
                    }

                }, {
                    // Nothing to do
                })
        disposables += viewModel.showToastSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ message ->
                    if (message.isNotEmpty()) {
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                    }
                }, {
                    // Nothing to do
                })
        // delay runs on RxJava's computation scheduler, so observeOn is what brings the start back
        // to the main thread.
        disposables += viewModel.finishActivitySubject
                .delay(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val fromPhotoPreview = intent.getBooleanExtra("from_photo_preview", false)
                    val targetActivity = if (fromPhotoPreview) {
                        PhotoPreviewActivity::class.java
                    } else {
                        PhotoHelperHomeActivity::class.java
                    }
                    val intent = Intent(this, targetActivity)
                    // If the target is already in the task, CLEAR_TOP finishes the activities
                    // above it, this one included, and brings it forward.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                }, {
                    // Nothing to do
                })

        disposables += viewModel.showAlertDialogSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ _ ->
                    with(ExitConfirmDialog(this) { finish() }) {
                        show()
                    }
                }, {
                    // Nothing to do
                })

    }
}
