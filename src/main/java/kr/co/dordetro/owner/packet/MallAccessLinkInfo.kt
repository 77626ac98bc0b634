/*
 * Mall link reply with a result, a url and an optional CompanyInfo list under options; unset
 * values default to empty strings or null.
 */
package kr.co.dordetro.owner.packet

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList
import kr.co.dordetro.owner.packet.data.CompanyInfo

data class MallAccessLinkInfo(

        val result: String = "",
        val url: String = "",
        val options: ArrayList<CompanyInfo>? = null,
        @SerializedName("error_message") val errorMessage: String = ""

) : Serializable
