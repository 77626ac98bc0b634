/*
 * Carries service status: an optional urgent notice, kill and latest version requirements, and an
 * optional event list. Two computed flags read the android version strings and leave the actual
 * check to AppExitHelper.
 */
package kr.co.dordetro.owner.packet

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

import kr.co.dordetro.owner.util.AppExitHelper
import kr.co.dordetro.owner.packet.data.EventInfo
import kr.co.dordetro.owner.packet.data.KillVersion
import kr.co.dordetro.owner.packet.data.LatestVersion
import kr.co.dordetro.owner.packet.data.UrgentInfo

data class ServiceInfo (
        val urgent: UrgentInfo? = null,

        @SerializedName("kill_version")
        val killVersion: KillVersion,

        @SerializedName("latest_version")
        val latestVersion: LatestVersion,

        @SerializedName("event_list")
        var eventList: ArrayList<EventInfo>? = null
): Serializable {
    /**
     * Recomputed on each read; true only when killVersion and its android string are non-null and
     * AppExitHelper.isKillVersion accepts it, otherwise false.
     */
    val needToKill: Boolean
        get() = killVersion?.android?.let { AppExitHelper.isKillVersion(it) } ?: false

    /**
     * Recomputed on each read; true only when AppExitHelper.isUpdateAvailable accepts a non-null
     * latestVersion android string.
     */
    val needToUpdate: Boolean
        get() = latestVersion?.android?.let { AppExitHelper.isUpdateAvailable(it) } ?: false
}
