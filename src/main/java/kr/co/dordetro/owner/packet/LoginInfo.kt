package kr.co.dordetro.owner.packet

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList
import kr.co.dordetro.owner.packet.data.RestaurantInfo

//사장님 로그인
data class LoginInfo(

    val result: String = "",
    var restaurants: ArrayList<RestaurantInfo>? = null,
    @SerializedName("app_id")
    val appId: String = "",
    @SerializedName("show_mall")
    val showMall: Boolean = false,
    @SerializedName("error_message")
    val errorMessage: String = ""

) : Serializable
