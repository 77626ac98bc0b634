package kr.co.dordetro.owner.packet

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kr.co.dordetro.owner.packet.data.OrderListInfoData

//주문 정보 By type
data class OrderListInfoByType(

    @SerializedName("has_next")
    val hasNext: Boolean = false,
    @SerializedName("data")
    val orderListData: List<OrderListInfoData>? = null,
    @SerializedName("waiting_total_count")
    val waitingTotalCount: Int = 0,
    @SerializedName("processing_total_count")
    val processingTotalCount: Int = 0,
    @SerializedName("is_alarm_needed")
    val isAlarmNeeded: Boolean = true,
    @SerializedName("message")
    val errorMessage: String? = null

) : Serializable
