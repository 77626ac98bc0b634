/*
 * Builds a ViewModelProvider key string from a class's canonical name.
 */
package kr.co.dordetro.owner.base.lifecycle

fun <T> Class<T>.getCustomKey(): String {
    return "kr.co.deliveryhero.lifecycle.extensions.ViewModelProvider.DefaultKey:" + canonicalName
}
