/*
 * Contact reply with the same shape as CommonError: result plus error_message, both defaulting
 * empty.
 */
package kr.co.dordetro.owner.packet

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ContactResult(

    val result: String = "",
    @SerializedName("error_message")
    val errorMessage: String = ""

) : Serializable
