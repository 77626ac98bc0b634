package kr.co.dordetro.owner.common

import androidx.lifecycle.ViewModel
import kr.co.dordetro.owner.util.plusAssign

open class ActionViewModel : ViewModel() {

    // actions pushed into this subject are run on the main thread
    private val actions = f.a.j0.a.c<() -> Unit>()

    val disposables = f.a.b0.a()

    init {
        disposables += actions
                .subscribeOn(f.a.i0.b.b())
                .observeOn(f.a.a0.b.a.a())
                .subscribe(ActionRunner)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.a()
    }

    /**
     * Stateless runner shared by every instance; it only invokes each action, so an exception
     * thrown by an action escapes from accept.
     */
    private object ActionRunner : f.a.c0.f_2<() -> Unit> {
        override fun accept(value: () -> Unit) {
            value()
        }
    }

}
