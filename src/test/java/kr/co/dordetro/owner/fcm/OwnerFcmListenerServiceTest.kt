/*
 * Delivers FCM data messages by calling onMessageReceived on a built OwnerFcmListenerService. It
 * then checks what follows: the notification, the PushStatus emitted on
 * DordetroOwnerApp.newOrderSubject, the push notice count, and the alarm player and vibrator.
 * setUp binds the push handler to this test's Application and gives each sound type media info so
 * the shadow player can play it. It also stops any alarm and resets the subject to NoPush. Each
 * push waits until a new status arrives, or until its own condition holds when no status is
 * expected.
 */
package kr.co.dordetro.owner.fcm

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.media.MediaPlayer
import android.os.Looper.getMainLooper
import android.os.Vibrator
import com.google.firebase.messaging.RemoteMessage
import io.reactivex.disposables.Disposable
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.TestServer
import kr.co.dordetro.owner.fcm.push.PushStatus
import kr.co.dordetro.owner.sound.AlarmSoundPlayer
import kr.co.dordetro.owner.stub.server.StandInServer
import kr.co.dordetro.owner.ui.IntroActivity
import kr.co.dordetro.owner.util.PreferenceUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Pushes delivered as Android does: OwnerFcmListenerService.onMessageReceived with a RemoteMessage. */
@RunWith(RobolectricTestRunner::class)
class OwnerFcmListenerServiceTest {
    private val app = DordetroOwnerApp.instance
    private val nm get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * Filled by the subscription on whatever thread emits and read by push's polling loop, so it
     * is a copy-on-write list.
     */
    private val statuses = CopyOnWriteArrayList<PushStatus>()
    private var server: StandInServer? = null
    private var subscription: Disposable? = null

    @Before
    fun setUp() {
        TestServer.bindPushHandler()
        // The shadow MediaPlayer needs media info for each data source it is given; sound types 0
        // to 3 and 99 each get one, 60000 ms long.
        for (t in listOf(0, 1, 2, 3, 99)) ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource(app, AlarmSoundPlayer.getSoundUri(t)), ShadowMediaPlayer.MediaInfo(60000, 0))
        AlarmSoundPlayer.stopAlarm()
        app.showNewOrderEvent(PushStatus.NoPush)
        // skip(1) leaves out the first value the subscription sees, so statuses starts empty and
        // holds only this test's pushes.
        subscription = DordetroOwnerApp.newOrderSubject.skip(1).subscribe { statuses.add(it) }
        // Pushes are handled only when there is a secret key; the second test empties it to show a
        // push being ignored.
        PreferenceUtil.setString(app, "pref_key_secretkey", "key")
    }

    @After
    fun tearDown() {
        server?.stop()
        subscription?.dispose()
        AlarmSoundPlayer.stopAlarm()
        app.showNewOrderEvent(PushStatus.NoPush)
    }

    private fun pump(ms: Long) = repeat((ms / 20).toInt()) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20)
    }

    /** Delivers a push and waits until it has emitted its status (or [until] holds), then runs the main thread. */
    private fun push(vararg data: Pair<String, String>, until: () -> Boolean = { false }) {
        val before = statuses.size
        val message = RemoteMessage.Builder("owner@fcm.googleapis.com").apply { data.forEach { addData(it.first, it.second) } }
        // Called directly on the created service, the way FCM delivers a message.
        Robolectric.buildService(OwnerFcmListenerService::class.java).create().get().onMessageReceived(message.build())
        var i = 0
        // Up to 150 rounds of 20 ms, about three seconds, then 200 ms more so that main-thread
        // work posted by the push has run.
        while (statuses.size == before && !until() && i++ < 150) pump(20)
        pump(200)
    }

    private fun newOrder(type: String, until: () -> Boolean = { false }) = push("type" to "new_order",
        "order_type_str" to type, "msg_new_order" to "New order", "msg_new_order_multi" to "%d new orders",
        "order_link" to "http://o/1", until = until)

    /**
     * Reads, by reflection, the player held in AlarmSoundPlayer's lazy delegate; reading value
     * creates the player if it hasn't been made yet.
     */
    private fun player() = (AlarmSoundPlayer::class.java.getDeclaredField("player\$delegate")
        .apply { isAccessible = true }.get(null) as Lazy<*>).value as MediaPlayer

    private fun source(type: Int) = DataSource.toDataSource(app, AlarmSoundPlayer.getSoundUri(type))
    private fun text(n: Notification?) = n!!.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
    private val vibrator get() = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)

    @Test
    fun newOrderPushNotifiesEmitsAndRingsUntilStoppedAfterThreeMinutes() {
        // With these settings the push plays sound type 1, which the data-source check below
        // confirms.
        PreferenceUtil.setBoolean(app, "pref_key_sound_forced_changed", true)
        PreferenceUtil.setInt(app, "pref_key_sound_ring_set", 1)
        PreferenceUtil.setBoolean(app, "pref_key_vibrate_on", true)
        newOrder("배달")

        val n = nm.getNotification(59020)
        assertEquals("New order", text(n))
        assertEquals("channel_order", n.channelId)
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(IntroActivity::class.java.name, tap.component!!.className)
        assertEquals("gcm", tap.getStringExtra("intent_type"))
        assertEquals("http://o/1", tap.getStringExtra("orderLink"))
        assertEquals(listOf(PushStatus.HasPush(orderType = "배달")), statuses)
        assertEquals(1, PreferenceUtil.getInt(app, "pref_key_push_notice_count", 0))
        assertEquals(source(1), shadowOf(player()).dataSource)
        assertTrue(player().isPlaying && player().isLooping)
        assertTrue(vibrator.isVibrating)

        // Moving the clock on three minutes, with no new push, should stop sound and vibration,
        // cancel the notification and reset the count to 0.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(3))
        assertFalse(player().isPlaying)
        assertFalse(vibrator.isVibrating)
        assertNull(nm.getNotification(59020))
        assertEquals(0, PreferenceUtil.getInt(app, "pref_key_push_notice_count", -1))
    }

    @Test
    fun newOrderRulesKeyCountExpressTakeoutAndSoundOff() {
        PreferenceUtil.setString(app, "pref_key_secretkey", "")
        // until returns true so push doesn't wait for a status; the extra 300 ms then shows that
        // nothing arrived.
        newOrder("배달", until = { true })
        pump(300)
        assertTrue("ignored without a secret key", statuses.isEmpty() && nm.allNotifications.isEmpty())

        PreferenceUtil.setString(app, "pref_key_secretkey", "key")
        PreferenceUtil.setBoolean(app, "pref_key_sound_on", false)
        // Sound is off until one minute from now, so this push counts and notifies but the player
        // stays silent.
        PreferenceUtil.setLong(app, "pref_key_sound_off_reset_time", System.currentTimeMillis() + 60000)
        newOrder("배달")
        assertFalse("sound off until the reset time", player().isPlaying)

        // The reset time has passed, so the next push turns sound back on and sets the reset time
        // to 0.
        PreferenceUtil.setLong(app, "pref_key_sound_off_reset_time", System.currentTimeMillis() - 1)
        newOrder("포장")
        assertTrue(PreferenceUtil.getBoolean(app, "pref_key_sound_on", false))
        assertEquals(0L, PreferenceUtil.getLong(app, "pref_key_sound_off_reset_time", -1))
        assertEquals(source(99), shadowOf(player()).dataSource)
        assertTrue(player().isPlaying && player().isLooping)
        // That push makes two counted orders, so msg_new_order_multi is formatted with 2 and the
        // same text goes into the status.
        assertEquals("2 new orders", text(nm.getNotification(59020)))
        assertEquals(PushStatus.HasPush(orderType = "포장", multipleMessage = "2 new orders"), statuses.last())

        newOrder("익스프레스")
        // The "익스프레스" order gets the single message, its status has no multiple message, and the
        // count stays at 2, so this type isn't counted.
        assertEquals("New order", text(nm.getNotification(59020)))
        assertEquals(PushStatus.HasPush(orderType = "익스프레스"), statuses.last())
        assertEquals(2, PreferenceUtil.getInt(app, "pref_key_push_notice_count", 0))
    }

    @Test
    fun publicPushNotifiesOnTheDefaultChannelAndPlaysTheSoundOnce() {
        push("type" to "public", "msg_single" to "Notice", "order_link" to "http://o/n")
        // A public push posts a notification other than 59020 on channel_default and plays sound
        // 99 once, without looping.
        val n = nm.allNotifications.single()
        assertEquals("Notice", text(n))
        assertEquals("channel_default", n.channelId)
        assertNull(nm.getNotification(59020))
        assertEquals(listOf(PushStatus.HasPush(pushType = "public", multipleMessage = "Notice", orderLink = "http://o/n")), statuses)
        assertEquals(source(99), shadowOf(player()).dataSource)
        assertTrue(player().isPlaying)
        assertFalse(player().isLooping)
    }

    @Test
    fun orderUpdatedPushStopsTheAlarmOnlyWhenNoOrderNeedsItOrOn403() {
        server = TestServer.start()
        TestServer.register(server!!, "01012345678")
        // ring puts the app in the HasPush state, starts the alarm and empties statuses, so each
        // check starts with no status.
        fun ring() { app.showNewOrderEvent(PushStatus.HasPush()); AlarmSoundPlayer.playAlarm(100, 1, true); statuses.clear() }
        fun orderUpdated() {
            // An order_updated push should make the app ask the server for waiting orders; the
            // wait ends once a new request with status=waiting has reached the server.
            val asked = server!!.requests().count { "status=waiting" in it }
            push("type" to "order_updated", until = { server!!.requests().count { "status=waiting" in it } > asked })
            pump(500)
        }
        ring()
        orderUpdated()
        // Waiting orders remain on the server, so no status is emitted and the alarm keeps
        // playing.
        assertTrue("a pending order still needs the alarm", statuses.isEmpty() && player().isPlaying)

        // Once A0001 and A0002 are completed, the next update is expected to emit NoPush and stop
        // the alarm.
        listOf("A0001", "A0002").forEach { server!!.state.setOrderStatus(it, "completed") }
        orderUpdated()
        assertEquals(listOf(PushStatus.NoPush), statuses)
        assertFalse(player().isPlaying)

        ring()
        // Inside also, server still refers to the old server, which gets stopped; server is then
        // set to the new one, so tearDown stops only that.
        server = TestServer.start().also { server!!.stop() } // no session at this server: 403
        orderUpdated()
        // A 403 reply gives the same result as having no waiting orders: NoPush is emitted and the
        // alarm stops.
        assertEquals(listOf(PushStatus.NoPush), statuses)
        assertFalse(player().isPlaying)
    }
}
