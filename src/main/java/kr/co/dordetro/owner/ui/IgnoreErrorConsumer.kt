package kr.co.dordetro.owner.ui

import f.a.c0.f_2

object IgnoreErrorConsumer : f_2<Throwable> {
    /**
     * Every error is swallowed here; nothing is logged or rethrown.
     */
    override fun accept(e: Throwable) {
    }
}
