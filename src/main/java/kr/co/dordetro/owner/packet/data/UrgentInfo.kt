/*
 * Holds a titled notice with start and end times, and reports whether the current local time falls
 * inside that window.
 */
package kr.co.dordetro.owner.packet.data

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

data class UrgentInfo(
    val start: String? = "",
    val end: String? = "",
    val title: String? = ""
) : Serializable {
    private fun checkData(): Boolean {
        val now = SimpleDateFormat("yyyyMMddHHmm").format(Date())
        try {
            val nowLong = now.toLong()
            val startLong = start?.toLong()
            val endLong = end?.toLong()

            // Both bounds are inclusive; a null end becomes 0, which no current time can reach, so
            // the result is then false.
            return !title.isNullOrEmpty() && nowLong >= (startLong ?: 0L) && nowLong <= (endLong ?: 0L)
        } catch (e: Exception) {
            // unparsable start/end counts as out of range
        }
        return false
    }

    val isValidRange: Boolean get() = checkData()
}
