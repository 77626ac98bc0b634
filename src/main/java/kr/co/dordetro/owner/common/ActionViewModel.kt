/*
 * Gives view models a queue of actions run on the main thread, plus a shared CompositeDisposable
 * that is cleared when the ViewModel is cleared.
 */
package kr.co.dordetro.owner.common

import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import kr.co.dordetro.owner.util.plusAssign

open class ActionViewModel : ViewModel() {

    // actions pushed into this subject are run on the main thread
    private val actions = BehaviorSubject.create<() -> Unit>()

    val disposables = CompositeDisposable()

    init {
        // ActionRunner invokes each lambda pushed into actions on the main thread. Adding the
        // subscription to disposables lets onCleared stop it.
        disposables += actions
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ActionRunner)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    private object ActionRunner : Consumer<() -> Unit> {
        override fun accept(value: () -> Unit) {
            value()
        }
    }

}
