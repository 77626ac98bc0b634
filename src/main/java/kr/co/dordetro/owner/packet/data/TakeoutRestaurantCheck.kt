package kr.co.dordetro.owner.packet.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 레스토랑의 포장주문 enabled 플래그를 가지고 있는 데이터
 */
data class TakeoutRestaurantCheck(
    @SerializedName("id") val restaurantId: Int = 0,
    @SerializedName("name") val restaurantName: String? = "",
    @SerializedName("enable") val isTakeoutRestaurant: Boolean? = false
) : Serializable
