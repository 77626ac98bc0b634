/*
 * Error reply with the JSON key error_message mapped to errorMessage; both fields default to empty
 * strings.
 */
package kr.co.dordetro.owner.packet

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CommonError(

    val result: String = "",
    @SerializedName("error_message")
    val errorMessage: String = ""

) : Serializable
