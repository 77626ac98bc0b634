/*
 * Wraps a lambda as a ViewModelProvider.Factory that ignores the requested class and returns
 * whatever the lambda builds, cast unchecked.
 */
package kr.co.dordetro.owner.base.lifecycle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

fun <VIEW_MODEL : ViewModel> createFactory(onCreateViewModel: () -> VIEW_MODEL): ViewModelProvider.Factory {
    return object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return onCreateViewModel() as T
        }
    }
}
