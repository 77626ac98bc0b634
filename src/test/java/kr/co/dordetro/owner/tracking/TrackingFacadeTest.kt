/*
 * Calls sendScreen, sendEvent and sendDebugPush, then reads what they left behind: the hits
 * recorded by TrackerHolder's tracker and the lines in the Crashlytics log. Hits already recorded
 * are counted first and skipped, and each hit's fields are read by parameter keys such as &t, &ec
 * and &el.
 */
package kr.co.dordetro.owner.tracking

import com.google.firebase.crashlytics.FirebaseCrashlytics
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.util.PreferenceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** sendScreen / sendEvent / sendDebugPush reach the Google Analytics tracker and the Crashlytics log (stand-ins). */
@RunWith(RobolectricTestRunner::class)
class TrackingFacadeTest {

    @Test
    fun screenEventAndDebugPushCarryTheAppsValues() {
        val app = DordetroOwnerApp.instance
        val tracker = TrackerHolder.getTracker()
        // Hits already recorded are counted so that only this test's hits are compared.
        val sent = tracker.sentHits.size
        sendScreen("O1/OrderBill/Waiting")
        sendEvent("order_updated", "onCheckWaitingOrderList", "label", 7L)
        sendDebugPush("new_order", "onMessage")    // no app id saved yet: not sent
        PreferenceUtil.setString(app, "pref_key_app_id", "app-7")
        PreferenceUtil.setString(app, "pref_key_saved_gcm_reg_id", "tok")
        // With an app id and a saved token, the debug push is sent with the extra data x=1.
        sendDebugPush("new_order", "onMessage", "x=1")

        val hits = tracker.sentHits.drop(sent)
        // Three hits: the screen view, the event and the second debug push; the first debug push
        // left none.
        assertEquals(3, hits.size)
        // The screen hit carries the tracking id from the app's string resources.
        assertEquals(app.getString(R.string.ga_trackingId), hits[0]["&tid"])
        assertEquals(listOf("screenview", "O1/OrderBill/Waiting", "1"), listOf(hits[0]["&t"], hits[0]["&cd"], hits[0]["&ate"]))
        assertEquals(listOf("event", "order_updated", "onCheckWaitingOrderList", "label", "7"),
            listOf("&t", "&ec", "&ea", "&el", "&ev").map { hits[1][it] })
        assertEquals(listOf("debugPush", "app-7"), listOf(hits[2]["&ec"], hits[2]["&ea"]))
        // The label holds the current time, so it is matched by pattern; the label itself is the
        // failure message.
        assertTrue(hits[2]["&el"]!!, hits[2]["&el"]!!.matches(Regex(
            "APP_ID=app-7, pushType=new_order, method=onMessage, time=\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d, token=tok, data=x=1")))
        // Each of the first two calls also writes one line to the Crashlytics log.
        assertTrue(FirebaseCrashlytics.getInstance().logs.containsAll(listOf("sendScreen:screen=O1/OrderBill/Waiting",
            "sendEvent:c=order_updated, a=onCheckWaitingOrderList, l=label, v=7")))
    }
}
