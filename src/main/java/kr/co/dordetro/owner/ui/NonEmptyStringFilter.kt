/*
 * Rx predicate rejecting empty or whitespace-only strings such as "  ".
 */
package kr.co.dordetro.owner.ui

import io.reactivex.functions.Predicate

object NonEmptyStringFilter : Predicate<String> {
    override fun test(value: String): Boolean {
        return !value.isBlank()
    }
}
