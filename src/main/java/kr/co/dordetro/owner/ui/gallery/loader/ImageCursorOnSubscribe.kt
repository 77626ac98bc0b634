/*
 * Wraps a MediaStore image query as a Flowable source that emits a fresh cursor each time external
 * images change. subscribe stores the emitter, registers a content observer on the external images
 * URI and its descendants, then runs the first query. Observer callbacks arrive on the main looper
 * and move each re-query onto the io scheduler. query hands the cursor to the current emitter and
 * closes it once onNext returns, so downstream must read it synchronously. unregisterObserver
 * detaches the observer and clears the emitter, after which queries emit nothing.
 */
package kr.co.dordetro.owner.ui.gallery.loader

import android.content.ContentResolver
import android.database.ContentObserver
import android.database.Cursor
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.schedulers.Schedulers

/**
 * Only images are loaded, not videos
 */
class ImageCursorOnSubscribe(private val contentResolver: ContentResolver) : FlowableOnSubscribe<Cursor> {

    private var emitter: FlowableEmitter<Cursor>? = null
    /**
     * Guards the emitter, which subscribe, query and unregisterObserver touch from different
     * threads.
     */
    private val emitterLock: Any by lazy { Any() }
    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    private val projection: Array<String> = arrayOf(
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media._ID
    )

    private val observer: ContentObserver = object : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            Schedulers.io().scheduleDirect(reloadRunnable)
        }
    }
    private val reloadRunnable: Runnable = Runnable { query() }

    override fun subscribe(emitter: FlowableEmitter<Cursor>) {
        synchronized(emitterLock) {
            this.emitter = emitter
        }
        contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer)
        query()
    }

    /**
     * Locks on this, so overlapping reloads run one after another rather than at once.
     */
    @Synchronized
    fun query() {
        val cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                arrayOf("image/jpeg", "image/png"),
                projection[2] + " DESC"
        )
        // A null cursor emits nothing.
        synchronized(emitterLock) {
            // The cursor is closed once it has been handed to the emitter
            cursor?.use {
                // Skipped once the emitter is cleared or downstream has cancelled.
                emitter?.takeIf { !it.isCancelled }?.onNext(cursor)
            }
        }
    }

    fun unregisterObserver() {
        contentResolver.unregisterContentObserver(observer)
        synchronized(emitterLock) { emitter = null }
    }
}
