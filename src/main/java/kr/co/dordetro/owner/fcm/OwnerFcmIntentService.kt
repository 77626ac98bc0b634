package kr.co.dordetro.owner.fcm

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import androidx.core.app.JobIntentService
import com.google.firebase.iid.FirebaseInstanceId
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.util.AppExitHelper
import kr.co.dordetro.owner.util.Logger
import kr.co.dordetro.owner.util.PreferenceUtil
import kr.co.dordetro.owner.util.runInBackground

class OwnerFcmIntentService : JobIntentService() {

    companion object {

        private const val ACTION_FCM_REGISTRATION = "action_fcm_registration"
        private const val ACTION_FCM_UNREGISTRATION = "action_fcm_unregistration"
        private const val ACTION_FCM_MESSAGE_RECV = "action_fcm_message_recv"

        private val JOB_ID = "FCMIntentService".hashCode()

        /**
         * One handler per process, built lazily with the application context.
         */
        private val fcmMessageHandler: FcmMessageHandlerInterface by lazy {
            FcmMessageHandler(DordetroOwnerApp.appContext)
        }

        fun createRegistrationIntent(): Intent {
            return createIntent(ACTION_FCM_REGISTRATION)
        }

        fun createUnregistrationIntent(): Intent {
            return createIntent(ACTION_FCM_UNREGISTRATION)
        }

        fun createMessageIntent(bundle: Bundle): Intent {
            return createIntent(ACTION_FCM_MESSAGE_RECV, bundle)
        }

        private fun createIntent(action: String, extras: Bundle = Bundle()): Intent {
            // Explicit component, so the intent only ever reaches this service.
            return Intent(DordetroOwnerApp.appContext, OwnerFcmIntentService::class.java).apply {
                setAction(action)
                putExtras(extras)
            }
        }

        /**
         * Runs the handler on BackgroundTask directly rather than through JobIntentService's work
         * queue.
         */
        fun enqueue(work: Intent) {
            runInBackground {
                fcmMessageHandler.handleAction(work.action, work.extras)
            }
        }
    }

    /**
     * Same handler path for work delivered to the service itself.
     */
    override fun onHandleWork(intent: Intent) {
        fcmMessageHandler.handleAction(intent.action, intent.extras)
    }

    /**
     * Represents a handler for FCM events.
     */
    abstract class FcmMessageHandlerInterface(private val context: Context) {

        val resources: Resources
            get() = context.resources

        protected fun getString(resId: Int): String =
            context.getString(resId)

        fun handleAction(action: String?, extras: Bundle?) {
            // An unknown or null action does nothing.
            when (action) {
                ACTION_FCM_MESSAGE_RECV -> {
                    Logger.debug("@FcmIntentService - ACTION_FCM_MESSAGE_RECV")
                    // Implementations always receive a non-null Bundle.
                    onFcmMessage(context, extras ?: Bundle())
                }
                ACTION_FCM_REGISTRATION -> {
                    Logger.debug("@FcmIntentService - ACTION_FCM_REGISTRATION")
                    var token = FirebaseInstanceId.getInstance().getToken()
                    // If the first call yields null, deleteInstanceId() runs and getToken() is asked
                    // again. The second result may still be null.
                    if (token == null) {
                        FirebaseInstanceId.getInstance().deleteInstanceId()
                        token = FirebaseInstanceId.getInstance().getToken()
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Channels are created only on O and above, and only while AppExitHelper
                        // reports none created. onTokenRefresh resets that flag.
                        if (!AppExitHelper.isChannelCreated()) {
                            createNotificationChannels()
                        }
                    }
                    // onRegistrationToken always receives a non-null String.
                    onRegistrationToken(context, token ?: "")
                }
                ACTION_FCM_UNREGISTRATION -> {
                    Logger.debug("@FcmIntentService - ACTION_FCM_UNREGISTRATION")
                    val savedToken = PreferenceUtil.getString(context, "pref_key_saved_gcm_reg_id", "")
                    // The handler sees the saved token before deleteInstanceId() runs.
                    onUnregistration(context, savedToken)
                    FirebaseInstanceId.getInstance().deleteInstanceId()
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.O)
        private fun createNotificationChannels() {

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // A null list creates no channels.
            getNotificationChannels()?.forEach {
                notificationManager.createNotificationChannel(it)
            }
        }

        /**
         * Returns the [android.app.NotificationChannel]s to create.
         */
        protected abstract fun getNotificationChannels(): List<NotificationChannel>?

        /**
         * Implements the logic for FCM messages.
         *
         * @param context The [Context] of the FCM message.
         * @param extras  The [data][Bundle] of the FCM message.
         */
        protected abstract fun onFcmMessage(context: Context, extras: Bundle)

        /**
         * Implements the logic for FCM registration token.
         *
         * @param context The [Context] of the FCM message.
         * @param token  The device token obtained from Firebase.
         */
        protected abstract fun onRegistrationToken(context: Context, token: String)

        /**
         * Implements the logic for FCM unregistration.
         *
         * @param context The [Context] of the FCM message.
         * @param token  The device token obtained from Firebase.
         */
        protected abstract fun onUnregistration(context: Context, token: String)
    }
}
