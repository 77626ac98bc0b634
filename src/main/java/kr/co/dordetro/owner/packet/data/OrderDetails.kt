/*
 * Holds one order item: a name and an integer full price read from full_price, defaulting to zero.
 */
package kr.co.dordetro.owner.packet.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class OrderDetails(
        val name: String = "",

        @SerializedName("full_price")
        val fullPrice: Int = 0
): Serializable
