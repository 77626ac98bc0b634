package kr.co.dordetro.owner.util

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Allows `a += b` by passing the disposable to add.
 */
infix operator fun CompositeDisposable.plusAssign(disposable: Disposable) {
    this.add(disposable)
}
