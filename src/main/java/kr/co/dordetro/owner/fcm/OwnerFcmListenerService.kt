/*
 * Receives FCM messages, copies their key-value data into a Bundle, and passes it as a message
 * intent to OwnerFcmIntentService.enqueue, which calls the handler through runInBackground.
 */
package kr.co.dordetro.owner.fcm

import android.os.Bundle
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kr.co.dordetro.owner.util.Logger

class OwnerFcmListenerService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Logger.debug("@## Fcm OwnerFcmListenerService onMessageReceived()")
        // Create a Bundle object and copy data of original message
        val bundle = Bundle().apply {
            (remoteMessage.data ?: emptyMap()).forEach {
                // Each value is stored as a String extra under its original key.
                putString(it.key, it.value)
            }
        }
        val intent = OwnerFcmIntentService.createMessageIntent(bundle)
        OwnerFcmIntentService.enqueue(intent)
    }
}
