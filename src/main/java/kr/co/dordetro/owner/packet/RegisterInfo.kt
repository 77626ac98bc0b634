/*
 * Registration reply shaped like LoginInfo with an added secret_key field, using snake_case JSON
 * keys.
 */
package kr.co.dordetro.owner.packet

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList
import kr.co.dordetro.owner.packet.data.RestaurantInfo

/**
 * Only restaurants is a mutable, nullable var; every other field is a val with an empty or false
 * default.
 */
data class RegisterInfo(

    val result: String = "",
    var restaurants: ArrayList<RestaurantInfo>? = null,
    @SerializedName("secret_key")
    val secretKey: String = "",
    @SerializedName("app_id")
    val appId: String = "",
    @SerializedName("show_mall")
    val showMall: Boolean = false,
    @SerializedName("error_message")
    val errorMessage: String = ""

) : Serializable
