package kr.co.dordetro.owner.common.controller

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * Shows and dismisses the DialogFragments of one activity. A dialog asked for while the activity
 * is not resumed is held back and shown on the next resume; a newer one replaces it.
 */
class DialogFragmentPresenter(private val fragmentManager: FragmentManager) : LifecycleObserver {

    private var resumed = false
    private var pendingDialog: Pair<DialogFragment, String>? = null

    /**
     * A dialog already shown under the same tag is dismissed first, so only the newest one stays.
     */
    fun show(dialog: DialogFragment, tag: String) {
        if (!resumed) {
            pendingDialog = dialog to tag
            return
        }
        dismiss(tag)
        // Added at once, so a following dismiss(tag) finds it.
        dialog.showNow(fragmentManager, tag)
    }

    fun dismiss(tag: String) {
        if (pendingDialog?.second == tag) {
            pendingDialog = null
        }
        (fragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dismissAllowingStateLoss()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        resumed = true
        pendingDialog?.let {
            pendingDialog = null
            show(it.first, it.second)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        resumed = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        pendingDialog = null
    }
}
