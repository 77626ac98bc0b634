package kr.co.dordetro.owner.util

/**
 * [s]가 null이 아니고 비어 있지 않으며 공백으로만 이루어지지도 않았으면 true를 반환한다.
 */
fun isNotNullOrBlank(s: String?): Boolean = !s.isNullOrEmpty() && !s.isNullOrBlank()
