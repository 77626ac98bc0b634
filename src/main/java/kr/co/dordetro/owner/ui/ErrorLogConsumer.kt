package kr.co.dordetro.owner.ui

import f.a.c0.f_2
import kr.co.dordetro.owner.util.Logger

object ErrorLogConsumer : f_2<Throwable> {
    override fun accept(e: Throwable) {
        // Only the message is logged at error level; the stack trace isn't.
        Logger.error(e.message)
    }
}
