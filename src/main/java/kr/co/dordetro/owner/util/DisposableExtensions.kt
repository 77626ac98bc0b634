package kr.co.dordetro.owner.util

import f.a.b0.a
import f.a.b0.b

/**
 * Allows `a += b` by passing the disposable to c.
 */
infix operator fun a.plusAssign(disposable: b) {
    this.c(disposable)
}
