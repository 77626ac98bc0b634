package kr.co.dordetro.owner.util

object StringUtil {
    /**
     * True when [s] has non-blank text.
     */
    @JvmStatic
    fun hasText(s: String?): Boolean = isNotNullOrBlank(s)
}
