package kr.co.dordetro.owner.ui

import f.a.c0.p
import kr.co.dordetro.owner.packet.LoginInfo

object LoginResultFilter : p<LoginInfo> {
    override fun a(result: LoginInfo): Boolean {
        // Only the exact, case-sensitive string "error" is rejected; anything else passes.
        return result.result != "error"
    }
}
