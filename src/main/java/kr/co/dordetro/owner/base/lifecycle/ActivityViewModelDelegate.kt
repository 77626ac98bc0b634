package kr.co.dordetro.owner.base.lifecycle

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

/**
 * Lazy that fetches the ViewModel from the activity under customKey, and caches it on first
 * access. The activity-scoped counterpart of ViewModelDelegate.
 */
internal class ActivityViewModelDelegate<VIEW_MODEL : ViewModel>(
        private val activity: FragmentActivity,
        private val customKey: String,
        initializer: () -> VIEW_MODEL) : Lazy<VIEW_MODEL> {

    private var initializer: (() -> VIEW_MODEL)? = initializer
    private var cachedModel: ViewModel? = null

    override val value: VIEW_MODEL
        get() {
            @Suppress("UNCHECKED_CAST")
            if (cachedModel == null) {
                // The initializer runs only when the activity holds no model under the key.
                val factory = createFactory { initializer!!.invoke() }
                cachedModel = ViewModelProviders.of(activity, factory).get(customKey, ViewModel::class.java)
                initializer = null
            }
            return cachedModel as VIEW_MODEL
        }

    override fun isInitialized(): Boolean = cachedModel != null
}
