/*
 * Wraps the android version string that ServiceInfo.needToKill passes to
 * AppExitHelper.isKillVersion, defaulting to 0.0.0.
 */
package kr.co.dordetro.owner.packet.data

import java.io.Serializable

data class KillVersion(
        val android: String = "0.0.0"
): Serializable
