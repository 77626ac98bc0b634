/*
 * Ignores errors from the timer toggle stream, and the subscription still terminates.
 */
package kr.co.dordetro.owner.ui.photo.camera

import io.reactivex.functions.Consumer

internal val TimerToggleErrorHandler = object : Consumer<Throwable> {
    override fun accept(t: Throwable) {}
}
