/*
 * Lazily fetches a ViewModel for a fragment, scoped to the fragment or, when shared, to its
 * activity so sibling fragments reach one instance. The first read asks the provider under a key;
 * the factory, which calls the initializer, runs only if nothing is stored under that key, and the
 * result is cached.
 */
package kr.co.dordetro.owner.base.lifecycle

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

internal class ViewModelDelegate<VIEW_MODEL : ViewModel>(
        private val shared: Boolean,
        private val fragment: Fragment,
        private val customKey: String,
        private val modelClass: Class<VIEW_MODEL>,
        initializer: () -> VIEW_MODEL) : Lazy<VIEW_MODEL> {

    private var initializer: (() -> VIEW_MODEL)? = initializer
    private var cachedModel: ViewModel? = null

    override val value: VIEW_MODEL
        get() {
            @Suppress("UNCHECKED_CAST")
            if (cachedModel == null) {
                val factory = createFactory { initializer!!.invoke() }
                val viewModel: ViewModel = if (shared) {
                    ViewModelProviders.of(fragment.requireActivity(), factory)
                } else {
                    ViewModelProviders.of(fragment, factory)
                }.let {
                    // A non-empty custom key lets several instances of one class coexist in the
                    // same store.
                    if (customKey.isNotEmpty()) {
                        it.get(customKey, ViewModel::class.java)
                    } else {
                        // Keyed by the model's own class, so delegates of different types don't share one.
                        it.get(modelClass.getCustomKey(), ViewModel::class.java)
                    }
                }
                cachedModel = viewModel
                // Dropping the initializer releases whatever its lambda captured once the model
                // exists.
                initializer = null
            }
            return cachedModel as VIEW_MODEL
        }

    override fun isInitialized(): Boolean = cachedModel != null
}
