/*
 * Holds a restaurant's id and name, read from an order's "restaurant" object.
 */
package kr.co.dordetro.owner.packet.data

import java.io.Serializable
import com.google.gson.annotations.SerializedName

data class OrderRestaurantInfo(
    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("name")
    val name: String = ""
) : Serializable
