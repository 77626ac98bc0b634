/*
 * Holds a restaurant list response: a result string, the restaurants, the last review time and an
 * error message, with snake_case JSON keys mapped onto camelCase properties.
 */
package kr.co.dordetro.owner.packet

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

import kr.co.dordetro.owner.packet.data.RestaurantInfo

/**
 * Every property has a default, so the class also gets a no-argument constructor.
 */
data class RestaurantListInfo(
        val result: String = "",
        val restaurants: ArrayList<RestaurantInfo> = ArrayList(),

        @SerializedName("last_review_time")
        var lastReviewTime: String = "",

        @SerializedName("error_message")
        val errorMessage: String = ""
): Serializable
