/*
 * Describes one event with id, type, start, end, title and url strings.
 */
package kr.co.dordetro.owner.packet.data

import java.io.Serializable

data class EventInfo(
        val id: String = "",
        val type: String = "",
        val start: String = "",
        val end: String = "",
        val title: String = "",
        val url: String = "") : Serializable {

    /**
     * Declared outside the constructor, so equals, hashCode, copy and toString ignore it.
     */
    var isNewItem: Boolean = false

    companion object {
        /**
         * Known values for the type field.
         */
        const val TYPE_DEFAULT = "DEFAULT"
        const val TYPE_EVENT = "EVENT"
    }
}
