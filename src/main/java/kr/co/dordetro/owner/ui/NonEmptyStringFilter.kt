package kr.co.dordetro.owner.ui

import f.a.c0.p

object NonEmptyStringFilter : p<String> {
    override fun a(value: String): Boolean {
        // Rejects empty and whitespace-only strings: " " fails, " a" passes.
        return !value.isBlank()
    }
}
