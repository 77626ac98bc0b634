/*
 * Ignores errors from the countdown stream, and the subscription still terminates.
 */
package kr.co.dordetro.owner.ui.photo.camera

import io.reactivex.functions.Consumer

internal val TimerErrorHandler = object : Consumer<Throwable> {
    override fun accept(t: Throwable) {}
}
