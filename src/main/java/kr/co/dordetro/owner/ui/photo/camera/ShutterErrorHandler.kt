/*
 * Ignores errors from the shutter stream, and the subscription still terminates.
 */
package kr.co.dordetro.owner.ui.photo.camera

import io.reactivex.functions.Consumer

internal val ShutterErrorHandler = object : Consumer<Throwable> {
    override fun accept(t: Throwable) {}
}
