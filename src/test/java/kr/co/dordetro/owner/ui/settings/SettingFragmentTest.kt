/*
 * Opens the settings screen from the drawer and checks three things in order. The ring-tone
 * spinner shows the stored choice, and picking another stores it, plays it at the volume bar's
 * level and sends an analytics event. The vibration switch stores its state and runs a short test
 * vibration. The exit entry finishes MainActivity. Media info for each ring is registered before
 * anything plays, because a shadow MediaPlayer rejects a data source it has no info for. The
 * volume is set before the selection, so playback starts at that level.
 */
package kr.co.dordetro.owner.ui.settings

import android.content.Context
import android.media.MediaPlayer
import android.os.Looper.getMainLooper
import android.os.Vibrator
import android.view.View
import android.widget.CompoundButton
import android.widget.SeekBar
import android.widget.Spinner
import java.time.Duration
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.TestServer
import kr.co.dordetro.owner.data.GlobalData
import kr.co.dordetro.owner.sound.AlarmSoundPlayer
import kr.co.dordetro.owner.tracking.TrackerHolder
import kr.co.dordetro.owner.util.PreferenceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Settings (menu 11): the ring tone is stored, reported and played at the volume bar's level; vibration; exit. */
@RunWith(RobolectricTestRunner::class)
class SettingFragmentTest {

    @Test
    fun ringToneVibrationAndExit() {
        val app = DordetroOwnerApp.instance
        // Each of ring types 0 to 3 gets a 1000 ms clip with a preparation delay of 0.
        for (type in 0..3) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, AlarmSoundPlayer.getSoundUri(type)),
            ShadowMediaPlayer.MediaInfo(1000, 0))
        val server = TestServer.start()
        val main = TestServer.openMain(server, "01012345678", 2)
        main.findViewById<View>(R.id.tv_menu_settings).performClick()         // the drawer entry
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200))
        val spinner = main.findViewById<Spinner>(R.id.spinner_ringtone)
        assertEquals(3, spinner.selectedItemPosition)                          // the stored ring
        // Hits sent before the change are counted, so only later ones are searched for the event.
        val hits = TrackerHolder.getTracker().sentHits.size

        main.findViewById<SeekBar>(R.id.seekbar_volume).progress = 40
        spinner.setSelection(1)
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(1, PreferenceUtil.getInt(app, "pref_key_sound_ring_set", -1))
        // The player sits behind a Kotlin lazy property, so its backing field player$delegate is
        // read by reflection and the Lazy's value taken.
        val player = (AlarmSoundPlayer::class.java.getDeclaredField("player\$delegate")
            .apply { isAccessible = true }.get(null) as Lazy<*>).value as MediaPlayer
        assertTrue(player.isPlaying)
        assertEquals(DataSource.toDataSource(app, AlarmSoundPlayer.getSoundUri(1)), shadowOf(player).dataSource)
        // Progress 40 on the bar shows up as a left volume of 0.4, compared within 0.001.
        assertEquals(0.4f, shadowOf(player).leftVolume, 0.001f)
        // last picks the newest hit with category Setting after the counted ones, and it throws if
        // there is none.
        val event = TrackerHolder.getTracker().sentHits.drop(hits).last { it["&ec"] == "Setting" }
        assertEquals(listOf("Setting", "alarm_sound.clicked", "APP_ID=" + GlobalData.getInstance().appId + ", alarm_sound=" + spinner.selectedItem),
            listOf(event["&ec"], event["&ea"], event["&el"]))

        val vibrator = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        val vibration = main.findViewById<CompoundButton>(R.id.swb_vibration)
        assertFalse(vibration.isChecked)
        vibration.performClick()
        // Turning vibration on both stores the preference and starts vibrating at once.
        assertTrue(PreferenceUtil.getBoolean(app, "pref_key_vibrate_on", false) && vibrator.isVibrating)
        TestServer.pump(500)                                                   // a short test vibration
        assertTrue(vibrator.isCancelled)
        vibration.performClick()
        // The default here is true, so only a stored false passes.
        assertFalse(PreferenceUtil.getBoolean(app, "pref_key_vibrate_on", true))

        main.findViewById<View>(R.id.tv_exit_app).performClick()
        assertTrue(main.isFinishing)
        server.stop()
    }
}
