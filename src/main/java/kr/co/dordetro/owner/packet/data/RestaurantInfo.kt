/*
 * Holds a restaurant's identity, phone list and review statistics as parsed from JSON through Gson
 * field names, and derives a single display phone number and a one-decimal average rating.
 */
package kr.co.dordetro.owner.packet.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RestaurantInfo(
    val id: String? = "",
    val name: String? = "",
    var phones: List<String>? = null,
    @SerializedName("introduction_status") val introductionStatus: String? = "",
    @SerializedName("review_avg") val reviewAvg: Double,
    @SerializedName("recent_review_count") val recentReviewCount: Int,
    @SerializedName("review_count") val reviewCount: Int,
    @SerializedName("owner_reply_count") val ownerReplyCount: Int
    ) : Serializable {
    // Only the first phone counts; an empty first entry yields ""
    val mainPhoneNumber: String
        get() = phones?.takeIf { it.isNotEmpty() && it[0].isNotEmpty() }?.get(0) ?: ""

    /**
     * Any average of zero or below yields the text "0.0"; otherwise, for example, 4.26 gives 4.3
     * in the default locale's number format.
     */
    val reviewAvgString
        get() = if (reviewAvg > 0) "%.1f".format(reviewAvg) else "0.0"
}
