/*
 * Groups media items under one folder name and path, tracking a count plus selection and default
 * flags.
 */
package kr.co.dordetro.owner.ui.localmedia

data class LocalMediaFolder(
        val name: String? = null,
        val path: String? = null,
        var imageNum: Int = 0,
        var images: MutableList<LocalMedia> = mutableListOf(),
        var isSelected: Boolean = false,
        var isDefaultFolder: Boolean = false
)
