/*
 * Either a push with its type, order-type, message and link strings, or NoPush.
 */
package kr.co.dordetro.owner.fcm.push

sealed class PushStatus {
    data class HasPush(
        val pushType: String = "new_order",
        val orderType: String = "",
        val multipleMessage: String = "",
        val orderLink: String = ""
    ) : PushStatus()
    
    object NoPush : PushStatus()
}
