/*
 * Rx Throwable consumer that logs only the message at debug level.
 */
package kr.co.dordetro.owner.ui

import io.reactivex.functions.Consumer
import kr.co.dordetro.owner.util.Logger

object DebugLogConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Logger.debug(e.message)
    }
}
