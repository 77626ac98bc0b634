/*
 * Sends screen views and events to the Google Analytics tracker from TrackerHolder and echoes each
 * one to the local log and to the Crashlytics log. Both send methods catch any Exception and only
 * log it, so callers do not see tracking failures. sendDebugPush builds a label from the stored
 * app ID, the saved push token, the current time and optional data. It then goes through
 * sendEvent, using the current time in milliseconds as the event value.
 */
package kr.co.dordetro.owner.tracking

import com.google.android.gms.analytics.HitBuilders
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.util.Logger
import kr.co.dordetro.owner.util.PreferenceUtil

object TrackingLogger {

    fun sendScreen(screen: String?) {
        try {
            // A null screen is sent as an empty name, but the log lines still print "null".
            TrackerHolder.getTracker().setScreenName(screen ?: "")
            TrackerHolder.getTracker().send(HitBuilders.ScreenViewBuilder().build())
            Logger.info("Tracking", "sendScreen:screen=$screen")
            Firebase.crashlytics.log("sendScreen:screen=$screen")
        } catch (e: Exception) {
            Logger.error("Tracking", "sendScreen google analytics error=$e")
        }
    }

    fun sendEvent(category: String, action: String, label: String, value: Long) {
        try {
            TrackerHolder.getTracker().send(HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build())
            Logger.info("Tracking", "sendEvent:c=$category, a=$action, l=$label, v=$value")
            Firebase.crashlytics.log("sendEvent:c=$category, a=$action, l=$label, v=$value")
        } catch (e: Exception) {
            Logger.error("Tracking", "sendEvent google analytics error=$e")
        }
    }

    fun sendDebugPush(pushType: String, callMethod: String, data: String = "") {
        val context = DordetroOwnerApp.appContext
        val appId = context?.let {
            PreferenceUtil.getString(it, "pref_key_app_id", "Invalid AppId")
        } ?: "null"
        val token = PreferenceUtil.getString(DordetroOwnerApp.instance, "pref_key_saved_gcm_reg_id", "Invalid Token")

        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val time = simpleDateFormat.format(Date(System.currentTimeMillis()))

        val label = if (data.isNotBlank()) "APP_ID=$appId, pushType=$pushType, method=$callMethod, time=$time, token=$token, data=$data"
        else "APP_ID=$appId, pushType=$pushType, method=$callMethod, time=$time, token=$token"

        // Skipped when no app ID is stored and the default comes back, or when it is blank. A
        // missing context yields "null", which still passes this check.
        if (appId != "Invalid AppId" && appId.isNotBlank()) {
            sendEvent("debugPush", appId, label, System.currentTimeMillis())
        }
    }
}
