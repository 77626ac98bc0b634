/*
 * Holds the camera screen's shutter and timer logic and exposes it as subjects that the activity
 * observes. takePicture uses two flags to choose between stopping a running countdown, starting
 * one, and requesting an immediate capture. A countdown emits 3, 2, 1 and 0 on timerCountSubject,
 * and at 0 it requests the capture. Photos come back through publishPhoto.
 */
package kr.co.dordetro.owner.ui.photo.camera

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import kr.co.dordetro.owner.common.ActionViewModel
import kr.co.dordetro.owner.util.plusAssign

import java.util.concurrent.TimeUnit

class CameraViewModel : ActionViewModel() {

    private var timerEnabled = false
    /**
     * Set when a countdown starts and cleared at 0 or by a tap during the countdown. takeWhile
     * reads it.
     */
    private var countingDown = false

    val takePicturesSubject = BehaviorSubject.create<Boolean>()
    val timerOnOffSubject = BehaviorSubject.createDefault<Boolean>(timerEnabled)
    val timerCountSubject = BehaviorSubject.create<Int>()
    val photoBytesSubject = BehaviorSubject.create<ByteArray>()
    val timerStopSubject = BehaviorSubject.create<Boolean>()

    private val startTimerSubject = BehaviorSubject.create<Boolean>()

    init {
        disposables += startTimerSubject
            .switchMap {
                // Each start replaces the interval of the one before. The flag is set before the
                // first tick so takeWhile lets it through.
                countingDown = true
                // ticks once per second while counting down, mapped to 3, 2, 1, 0
                Observable.interval(0, 1, TimeUnit.SECONDS)
                    .takeWhile { countingDown }
                    .take(3L + 1L)
                    .map(CountdownMapper)
            }
            .subscribe({
                // A count of 0 clears the flag and sends false, which makes the activity capture.
                timerCountSubject.onNext(it.toInt())
                if (it == 0L) {
                    countingDown = false
                    takePicturesSubject.onNext(false)
                }
            }, TimerErrorHandler)
    }

    fun toggleTimer() {
        timerEnabled = !timerEnabled
        timerOnOffSubject.onNext(timerEnabled)
    }

    fun takePicture() {
        if (countingDown) {
            // The next tick then fails takeWhile, so no further counts or capture follow.
            countingDown = false
            timerStopSubject.onNext(true)
        } else if (timerEnabled) {
            startTimerSubject.onNext(true)
            // true only switches the shutter icon, and the capturing false follows at count 0.
            takePicturesSubject.onNext(true)
        } else {
            takePicturesSubject.onNext(false)
        }
    }

    fun publishPhoto(jpeg: ByteArray?) {
        if (jpeg != null) photoBytesSubject.onNext(jpeg)
    }

}
