/*
 * Rx Throwable consumer that logs only the message at error level.
 */
package kr.co.dordetro.owner.ui

import io.reactivex.functions.Consumer
import kr.co.dordetro.owner.util.Logger

object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Logger.error(e.message)
    }
}
