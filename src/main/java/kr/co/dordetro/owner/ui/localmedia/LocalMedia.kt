/*
 * Holds one media item's URI, an active flag and a private timestamp.
 */
package kr.co.dordetro.owner.ui.localmedia

import android.net.Uri

data class LocalMedia(
        private val lastUpdateAt: Long = 0,
        var isActive: Boolean = false,
        val uri: Uri? = null
)
