/*
 * Sends new_order pushes to OwnerFcmListenerService while MainActivity is open, and checks the
 * arrival dialog, its sound and its two buttons. One push must show NewOrderDialogFragment with
 * the single-order text and start AlarmSoundPlayer. A second push switches the dialog to the count
 * text. Reject and accept must both close the dialog, stop the player and leave newOrderSubject at
 * NoPush, and only accept starts MainActivity again. pump() advances the main looper in 20 ms
 * steps and also sleeps for real, so that work on other threads can post its results between
 * steps.
 */
package kr.co.dordetro.owner.ui.order.dialog

import android.app.NotificationManager
import android.media.MediaPlayer
import android.os.Looper.getMainLooper
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.google.firebase.messaging.RemoteMessage
import java.time.Duration
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.TestServer
import kr.co.dordetro.owner.binding.OrderArrivalBinding
import kr.co.dordetro.owner.fcm.OwnerFcmListenerService
import kr.co.dordetro.owner.fcm.push.PushStatus
import kr.co.dordetro.owner.sound.AlarmSoundPlayer
import kr.co.dordetro.owner.stub.server.StandInServer
import kr.co.dordetro.owner.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The order-arrival dialog that a new_order push shows while MainActivity is in front. */
@RunWith(RobolectricTestRunner::class)
class NewOrderDialogFragmentTest {
    /**
     * Nullable so that stop() still runs when the test fails before the server is started.
     */
    private var server: StandInServer? = null

    @After
    fun stop() {
        server?.stop()
        // The new-order state lives on the app singleton, so it is reset to NoPush here to keep it
        // from carrying into the next test.
        DordetroOwnerApp.instance.showNewOrderEvent(PushStatus.NoPush)
    }

    /**
     * Runs ms / 20 steps, so pump(500) is 25 steps of 20 ms.
     */
    private fun pump(ms: Long) = repeat((ms / 20).toInt()) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20)
    }

    /**
     * Reads the player property's Lazy through its static delegate field, which is why get takes
     * null; reading value creates the MediaPlayer if it does not exist yet.
     */
    private fun player() = (AlarmSoundPlayer::class.java.getDeclaredField("player\$delegate")
        .apply { isAccessible = true }.get(null) as Lazy<*>).value as MediaPlayer

    @Test
    fun newOrderPushShowsTheDialogRejectClosesItAcceptOpensTheOrderList() {
        val app = DordetroOwnerApp.instance
        server = TestServer.start()
        TestServer.register(server!!, "01012345678")
        TestServer.bindPushHandler()
        // ShadowMediaPlayer needs media info for every source it is given; sounds 0 to 3 and 99
        // each get 60000 ms of length and no preparation delay.
        for (t in listOf(0, 1, 2, 3, 99)) ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource(app, AlarmSoundPlayer.getSoundUri(t)), ShadowMediaPlayer.MediaInfo(60000, 0))
        // The state is set to NoPush before the activity starts, so the activity sees no pending
        // order when it opens.
        app.showNewOrderEvent(PushStatus.NoPush)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        pump(500)
        val service = Robolectric.buildService(OwnerFcmListenerService::class.java).create().get()
        // The push carries only data fields; msg_new_order_multi holds a %d that the later "2 new
        // orders" check shows is filled with the order count.
        fun push() = service.onMessageReceived(RemoteMessage.Builder("owner@fcm.googleapis.com").addData("type", "new_order")
            .addData("order_type_str", "배달").addData("msg_new_order", "New order")
            .addData("msg_new_order_multi", "%d new orders").build())
        fun dialog() = main.supportFragmentManager.findFragmentByTag(NewOrderDialogFragment.TAG) as DialogFragment?
        fun binding() = DataBindingUtil.getBinding<OrderArrivalBinding>(dialog()!!.requireView())!!
        // Polls for up to 150 steps of 20 ms, about 3 s, until the dialog exists and the player is
        // playing.
        fun waitDialog() { var i = 0; while ((dialog() == null || !player().isPlaying) && i++ < 150) pump(20) }

        push()
        waitDialog()
        // in front: no system notification; one order shows the single-order text
        assertNull(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(59020))
        assertEquals(View.VISIBLE, binding().singleOrderText.visibility)
        assertEquals(View.GONE, binding().messageText.visibility)
        assertTrue(player().isPlaying)
        binding().rejectButton.performClick()
        pump(300)
        assertNull(dialog())
        assertEquals(PushStatus.NoPush, DordetroOwnerApp.newOrderSubject.value)
        assertFalse(player().isPlaying)
        // Reject starts no activity.
        assertNull(shadowOf(main).nextStartedActivity)

        push()
        waitDialog()
        // A second push arrives while the dialog is still open.
        push()
        var i = 0
        // The count text updates asynchronously, so it is polled with the same 150-step limit.
        while (binding().messageText.text.toString() != "2 new orders" && i++ < 150) pump(20)
        assertEquals("2 new orders", binding().messageText.text.toString())
        assertEquals(View.VISIBLE, binding().messageText.visibility)
        assertEquals(View.GONE, binding().singleOrderText.visibility)
        binding().acceptButton.performClick()
        pump(300)
        assertNull(dialog())
        assertEquals(PushStatus.NoPush, DordetroOwnerApp.newOrderSubject.value)
        assertFalse(player().isPlaying)
        val next = shadowOf(main).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // Accept restarts MainActivity with extra_refresh_activity set to true.
        assertTrue(next.getBooleanExtra("extra_refresh_activity", false))
    }
}
