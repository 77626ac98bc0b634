/*
 * Rx Throwable consumer that discards every error and logs nothing.
 */
package kr.co.dordetro.owner.ui

import io.reactivex.functions.Consumer

object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
    }
}
