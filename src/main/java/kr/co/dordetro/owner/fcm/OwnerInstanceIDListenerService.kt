/*
 * On an FCM token refresh, clears the channel-created flag and requests registration again, so the
 * registration path, which checks that flag, may create notification channels anew.
 */
package kr.co.dordetro.owner.fcm

import com.google.firebase.iid.FirebaseInstanceIdService
import kr.co.dordetro.owner.util.AppExitHelper
import kr.co.dordetro.owner.util.Logger

class OwnerInstanceIDListenerService : FirebaseInstanceIdService() {

    override fun onTokenRefresh() {
        super.onTokenRefresh()
        Logger.debug("FCM", "@FirebaseInstanceIdService onTokenRefresh()")
        AppExitHelper.resetChannelCreated()
        val intent = OwnerFcmIntentService.createRegistrationIntent()
        OwnerFcmIntentService.enqueue(intent)
    }
}
