/*
 * Follows one push token through its life against the test server. After registration,
 * IntroActivity sends the token with POST push_token, and a second request sends it again. An
 * instance-id event replaces it with a new token, and AppExitHelper.unregisterFcmToken removes it
 * from the server, empties the saved preference and changes the instance token. Each step waits on
 * the server's count of that request. The notification channels are checked after each
 * registration to show that a plain registration doesn't recreate them but a refresh does.
 */
package kr.co.dordetro.owner.fcm

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper.getMainLooper
import com.google.firebase.iid.FirebaseInstanceId
import java.time.Duration
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.TestServer
import kr.co.dordetro.owner.ui.IntroActivity
import kr.co.dordetro.owner.util.AppExitHelper
import kr.co.dordetro.owner.util.PreferenceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The push token: registered at the app start after login, refreshed, unregistered; the channels made once. */
@RunWith(RobolectricTestRunner::class)
class OwnerFcmIntentServiceTest {

    /**
     * Moves the main looper's clock on in 20 ms steps while real time passes, so replies from
     * other threads get their main-thread callbacks.
     */
    private fun pump(ms: Long) = repeat((ms / 20).toInt()) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20)
    }

    @Test
    fun tokenIsRegisteredAfterLoginRefreshedAndUnregistered() {
        val app = DordetroOwnerApp.instance
        val server = TestServer.start()
        TestServer.register(server, "01012345678")
        // Done after register, so the push handler uses this test's Application and its
        // preferences.
        TestServer.bindPushHandler()
        val nm = app.getSystemService(NotificationManager::class.java)
        val device = { server.state.device("01012345678")!! }
        val saved = { PreferenceUtil.getString(app, "pref_key_saved_gcm_reg_id", "") }
        fun served(call: String) = server.requests().count { it == call }
        // Polls up to 250 times, then runs 200 ms more so that work posted after the reply has run
        // before the asserts.
        fun waitServed(call: String, times: Int) { var i = 0; while (served(call) < times && i++ < 250) pump(20); pump(200) }

        checkReceivers(app)    // the manifest has the MESSAGING_EVENT and INSTANCE_ID_EVENT services, else it throws
        Robolectric.buildActivity(IntroActivity::class.java).setup()
        waitServed("POST /owner/api/push_token/", 1)
        val first = FirebaseInstanceId.getInstance().getToken()
        assertEquals(first, saved())
        assertEquals(setOf(first), device().pushTokens)
        assertEquals(listOf("channel_default", "channel_order"), nm.notificationChannels.map { it.id }.sorted())

        // the channels are made once: a later registration leaves a deleted one alone, a token refresh makes them again
        nm.deleteNotificationChannel("channel_default")
        // A second request sends the current token again (the count goes to 2) and leaves the
        // deleted channel deleted.
        requestToken(app)
        waitServed("POST /owner/api/push_token/", 2)
        assertEquals(listOf("channel_order"), nm.notificationChannels.map { it.id })
        FirebaseInstanceId.getInstance().deleteInstanceId()
        // Deleting the instance id and then delivering INSTANCE_ID_EVENT to the listener service
        // stands for a token refresh, which should send the new token as request 3.
        Robolectric.buildService(OwnerInstanceIDListenerService::class.java, Intent("com.google.firebase.INSTANCE_ID_EVENT"))
            .create().startCommand(0, 1)
        waitServed("POST /owner/api/push_token/", 3)
        val second = saved()
        assertNotEquals(first, second)
        assertEquals(FirebaseInstanceId.getInstance().getToken(), second)
        assertTrue(second in device().pushTokens)
        assertEquals(listOf("channel_default", "channel_order"), nm.notificationChannels.map { it.id }.sorted())

        // Unregistering is expected to remove the token from the device's set on the server, empty
        // the saved preference and leave a different instance token.
        AppExitHelper.unregisterFcmToken(app)
        waitServed("POST /owner/api/push_token/delete/", 1)
        assertFalse(second in device().pushTokens)
        assertEquals("", saved())
        assertNotEquals(second, FirebaseInstanceId.getInstance().getToken())
        server.stop()
    }
}
