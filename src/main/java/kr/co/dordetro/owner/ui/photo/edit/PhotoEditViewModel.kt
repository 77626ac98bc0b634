package kr.co.dordetro.owner.ui.photo.edit

import android.graphics.Bitmap

import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.common.ActionViewModel
import kr.co.dordetro.owner.util.BitmapUtils
import kr.co.dordetro.owner.util.plusAssign

class PhotoEditViewModel : ActionViewModel() {

    val onImageChangedSubject = BehaviorSubject.create<Boolean>()

    // One-off events: not replayed to the screen that subscribes after a rotation.
    val showToastSubject = PublishSubject.create<String>()

    val finishActivitySubject = PublishSubject.create<Boolean>()

    val showAlertDialogSubject = PublishSubject.create<Boolean>()

    private val saveImageSubject = BehaviorSubject.create<Bitmap>()

    /**
     * Read when a save runs, so the option picked last before saving sets the output size; it
     * starts at the background size.
     */
    private val cropSize = arrayOf(1080, 640)

    init {
        // Repeated saves within one second, such as a double tap, are dropped after the first.
        // The save runs on the io thread, off the main thread that publishes the bitmap.
        disposables += saveImageSubject.throttleFirst(1L, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .map { bitmap -> BitmapUtils.saveToGallery(bitmap, cropSize[0], cropSize[1]) }
                .subscribe({ result ->
                    if (result) {
                        showToastSubject.onNext(DordetroOwnerApp.instance.getString(R.string.it_has_been_saved))
                    } else {
                        showToastSubject.onNext(DordetroOwnerApp.instance.getString(R.string.image_save_failed))
                    }
                    // Sent after the toast on success and failure alike, so the screen moves on
                    // either way.
                    finishActivitySubject.onNext(true)
                }, {
                    // Nothing to do
                })
    }

    fun showExitDialog() {
        showAlertDialogSubject.onNext(true)
    }

    fun setCropSize(width: Int, height: Int) {
        cropSize[0] = width
        cropSize[1] = height
    }

    fun publishImageChanged(changed: Boolean) {
        onImageChangedSubject.onNext(changed)
    }

    fun publishBitmap(bitmap: Bitmap) {
        saveImageSubject.onNext(bitmap)
    }
}
