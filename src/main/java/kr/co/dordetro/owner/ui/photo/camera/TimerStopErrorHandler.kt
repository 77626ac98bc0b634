/*
 * Ignores errors from the timer stop stream, and the subscription still terminates.
 */
package kr.co.dordetro.owner.ui.photo.camera

import io.reactivex.functions.Consumer

internal val TimerStopErrorHandler = object : Consumer<Throwable> {
    override fun accept(t: Throwable) {}
}
