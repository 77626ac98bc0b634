/*
 * Rx predicate passing a LoginInfo unless its result is exactly "error", compared
 * case-sensitively.
 */
package kr.co.dordetro.owner.ui

import io.reactivex.functions.Predicate
import kr.co.dordetro.owner.packet.LoginInfo

object LoginResultFilter : Predicate<LoginInfo> {
    override fun test(result: LoginInfo): Boolean {
        return result.result != "error"
    }
}
