/*
 * Holds a verification response as a result string plus an error message read from the
 * error_message key.
 */
package kr.co.dordetro.owner.packet

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class VerificationResult(
        val result: String = "",

        @SerializedName("error_message")
        val errorMessage: String = ""
): Serializable
