/*
 * Holds one order as Gson reads it from JSON by the SerializedName keys, and turns its raw fields
 * into short Korean display strings for an order list. Timestamps in "yyyy-MM-dd HH:mm:ss" form
 * are cut down to hour and minute, and the second counters are shown as minutes and seconds. The
 * status string is compared with OrderStatus values to choose between address, pickup, rider or
 * countdown text. The two second counters are var, so callers may update them after parsing.
 */
package kr.co.dordetro.owner.packet.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.packet.OrderListType
import kr.co.dordetro.owner.util.AppExitHelper
import kr.co.dordetro.owner.util.Logger

data class OrderListInfoData(
    // 고객 요청사항
    @SerializedName("comment")
    val comment: String? = "",

    // 픽업 예정 시간
    @SerializedName("expected_pickup_date")
    val expectedPickupDate: String? = "",

    // 주문 상태
    @SerializedName("status")
    val status: String = "",

    // 결제 수단
    @SerializedName("payment_method")
    val paymentMethod: String = "",

    @SerializedName("order_link")
    val orderLink: String = "",

    // 총 결제 금액
    @SerializedName("price")
    val price: Int = 0,

    // 주문 상세내역
    @SerializedName("order_items")
    val orderItems: String = "",

    @SerializedName("payment_result")
    val paymentResult: String = "",

    // 고객주소
    @SerializedName("customer_address")
    val customerAddress: String = "",

    // 주문ID
    @SerializedName("id")
    val id: Long = 0,

    // 주문 시간
    @SerializedName("submitted_at")
    val submittedAt: String = "",

    @SerializedName("restaurant")
    val restaurantInfo: OrderRestaurantInfo? = null,

    // 픽업코드
    @SerializedName("pickup_code")
    val pickupCode: String? = "",

    // 만료까지 남은 시간
    @SerializedName("pending_seconds")
    var pendingSeconds: Int = 0,

    // 배달 완료까지 남은 시간
    @SerializedName("remaining_delivery_seconds")
    var remainingDeliverySeconds: Int = 0,

    @SerializedName("is_simultaneous_od_order")
    var isOwnDelivery: Boolean = false,

    @SerializedName("order_number")
    val orderNumber: String = ""

) : Serializable {

    /**
     * Parses the full timestamp and re-prints only "HH:mm", so a value ending in 14:05:30 gives
     * "14:05". Null or unparseable input throws inside the try, is logged, and yields "".
     */
    private fun applyDisplayDateFormat(time: String?) : String {
        var formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

        return try {
            var date =  formatter.parse(time)
            formatter = SimpleDateFormat("HH:mm", Locale.getDefault())
            formatter.format(date)
        } catch (e : Exception) {
            Logger.error(e.message)
            ""
        }
    }

    /**
     * Uses the same parse as applyDisplayDateFormat but prints Korean hour and minute units, so
     * 14:05:30 gives "14시 05분". Any failure also gives "".
     */
    private fun applyDisplayYGYExpressDateFormat(time: String?) : String {
        var formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

        return try {
            var date =  formatter.parse(time)
            formatter = SimpleDateFormat("HH시 mm분", Locale.getDefault())
            formatter.format(date)
        } catch (e : Exception) {
            Logger.error(e.message)
            ""
        }
    }

    /**
     * Uses pendingSeconds for WAITING and remainingDeliverySeconds for every other type. For
     * example, 125 gives "2분 5초" and 45 gives "45초". Negative values are below 60, so they take
     * the first branch.
     */
    private fun getMinSec(type: OrderListType): String {
        val seconds =
            when(type){
                OrderListType.WAITING -> pendingSeconds
                else -> remainingDeliverySeconds
            }

        return when {
            seconds < 60 -> "${seconds % 60}초"
            else -> "${seconds / 60}분 ${seconds % 60}초"
        }
    }

    /**
     * Branches are tried in order, so retry_processing wins even when a pickup date exists. A date
     * together with a pickup code shows the visit time and the code. Otherwise, an own-delivery
     * order with a date or a failed status shows rider arrival text. When the date is empty, the
     * time part is empty and trim drops the leading space. Everything else falls back to
     * customerAddress.
     */
    fun getAddressOrOrderInfo() : String {
        return when {
            status == OrderStatus.RETRY_PROCESSING.value ->
                "전화로 주문 전달 중"

            expectedPickupDate.isNullOrEmpty().not() && pickupCode.isNullOrEmpty().not() ->
                applyDisplayDateFormat(expectedPickupDate) + " 방문 예정 (${pickupCode})"

            ((expectedPickupDate.isNullOrEmpty().not() || status == OrderStatus.FAILED.value) && isOwnDelivery) ->
                "${expectedPickupDate?.takeIf { it.isNotEmpty() }?.let { applyDisplayYGYExpressDateFormat(it) }.orEmpty()} 배달원 도착 예정"
                    .trim()

            else -> customerAddress
        }
    }

    /**
     * An unlisted status gives "". For pending, a zero counter means the acceptance window has run
     * out.
     */
    fun getRemainingTimeText(hideDeliveryTime: Boolean = false) : String {
        return when {
            status == OrderStatus.PENDING.value -> {
                if(pendingSeconds != 0) {
                    "${getMinSec(OrderListType.WAITING)} 후 접수마감"
                } else "시간초과"
            }
            status == OrderStatus.RETRY_PROCESSING.value -> "시간초과"
            status == OrderStatus.DELAYED.value -> "배달 지연"
            // For completed, zero means delivered. A positive count shows the remaining delivery
            // time, and a negative count shows nothing.
            status == OrderStatus.COMPLETED.value -> {
                when {
                    remainingDeliverySeconds == 0 -> "배달 완료"
                    remainingDeliverySeconds > 0 -> {
                        // OrderInfoHolder hides the delivery countdown of own-delivery orders.
                        if(hideDeliveryTime) "" else "배달소요시간 ${getMinSec(OrderListType.PROCESSING)}"
                    }
                    else -> ""
                }
            }
            status == OrderStatus.FAILED.value -> "접수 취소"
            else -> ""
        }
    }

    /**
     * Formats price with the shared decimal format, then appends the won string resource.
     */
    fun getPriceText() : String {
        // Needs DordetroOwnerApp.appContext set before this is called.
        return AppExitHelper.DECIMAL_FORMAT.format(price) + DordetroOwnerApp.appContext.getString(R.string.won)
    }

    /**
     * Returns submittedAt as "HH:mm", or "" if it cannot be parsed.
     */
    fun getSubmitTime() : String = applyDisplayDateFormat(submittedAt)
}
