package kr.co.dordetro.owner.ui

import f.a.c0.f_2
import kr.co.dordetro.owner.util.Logger

object TraceLogConsumer : f_2<Throwable> {
    override fun accept(e: Throwable) {
        // Same as DebugLogConsumer: the message only, at debug level.
        Logger.debug(e.message)
    }
}
