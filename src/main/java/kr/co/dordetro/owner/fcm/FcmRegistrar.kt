@file:JvmName("FcmRegistrar")

package kr.co.dordetro.owner.fcm

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import kr.co.dordetro.owner.util.Logger

/**
 * Checks whether the app contains FCM-related resources or not.
 */
fun checkReceivers(context: Context) {

    Logger.debug("FCMRegistrar", "@Fcm - checkFcmEventReceiver")

    // Throws at the first action with no service, so the second action is checked only if the
    // first passes.
    ensureServiceRegistered(context, "com.google.firebase.INSTANCE_ID_EVENT")

    ensureServiceRegistered(context, "com.google.firebase.MESSAGING_EVENT")
}

/**
 * Request FCM token.
 */
fun requestToken(context: Context) {
    // context is unused; the intent is built from the application context.
    OwnerFcmIntentService.enqueue(OwnerFcmIntentService.createRegistrationIntent())
}

/**
 * Request FCM unregistration.
 */
fun requestUnregistration(context: Context) {
    OwnerFcmIntentService.enqueue(OwnerFcmIntentService.createUnregistrationIntent())
}

/**
 * Checks whether a specific [Intent] action is covered by service in the app or not.
 *
 * @param context [Context] of the current app.
 * @param action  [Intent.getAction] of [Intent].
 */
private fun ensureServiceRegistered(context: Context, action: String) {

    val packageName: String = context.packageName
    val packageManager: PackageManager = context.packageManager

    val intentToFind = Intent(action).apply {
        // Restricting to this package means only this app's own services count.
        `package` = packageName
    }

    val resolveInfos = packageManager.queryIntentServices(intentToFind, PackageManager.GET_RESOLVED_FILTER)
    if (resolveInfos.isEmpty()) {
        // Fails fast so a missing manifest entry surfaces at startup rather than as silently
        // dropped messages.
        throw IllegalStateException("No service for action $action")
    }
}
