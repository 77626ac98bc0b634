/*
 * Holds an unregister response: a result string and an error message, both defaulting to empty.
 */
package kr.co.dordetro.owner.packet

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class UnregisterResult(
        val result: String = "",

        @SerializedName("error_message")
        val errorMessage: String = ""
): Serializable
