package kr.co.dordetro.owner.common.controller

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

/**
 * Keeps one DialogFragmentPresenter per activity, observing that activity's lifecycle, and forgets
 * it when the activity is destroyed.
 */
class DialogFragmentPresenterProviders private constructor() : LifecycleObserver {

    private val presenters = HashMap<LifecycleOwner, DialogFragmentPresenter>()

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        presenters.remove(owner)?.let { owner.lifecycle.removeObserver(it) }
        owner.lifecycle.removeObserver(this)
    }

    companion object {
        private val providers = DialogFragmentPresenterProviders()

        /**
         * Must be called on the main thread. A new presenter sees the activity's current state at
         * once, so one made while the activity is resumed can show dialogs right away.
         */
        @JvmStatic
        fun of(activity: FragmentActivity): DialogFragmentPresenter {
            return providers.presenters.getOrPut(activity) {
                DialogFragmentPresenter(activity.supportFragmentManager).also {
                    activity.lifecycle.addObserver(it)
                    activity.lifecycle.addObserver(providers)
                }
            }
        }
    }
}
