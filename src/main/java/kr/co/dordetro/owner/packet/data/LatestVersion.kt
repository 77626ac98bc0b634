/*
 * Wraps the android version string that ServiceInfo.needToUpdate passes to
 * AppExitHelper.isUpdateAvailable, defaulting to 1.0.0.
 */
package kr.co.dordetro.owner.packet.data

import java.io.Serializable

data class LatestVersion(
        val android: String = "1.0.0"
): Serializable
