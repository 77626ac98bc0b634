/*
 * Describes a company by name, url and company number, the last read from the company_number JSON
 * key.
 */
package kr.co.dordetro.owner.packet.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CompanyInfo(
        val name: String = "",
        val url: String = "",

        @SerializedName("company_number")
        val companyNumber: String = ""
): Serializable
