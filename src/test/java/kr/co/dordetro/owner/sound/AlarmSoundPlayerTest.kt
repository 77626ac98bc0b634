/*
 * Checks AlarmSoundPlayer against Robolectric's MediaPlayer shadow: which raw resource each alarm
 * type maps to, the ring setting kept in preferences, looping for ordinary types, the delayed
 * replay for type 3 and the always-off setting. The player is private, so the test reads it out of
 * its lazy delegate by reflection and then checks its state after each call. Each sound gets media
 * info in ShadowMediaPlayer first, because the shadow cannot prepare a source it has no info for.
 */
package kr.co.dordetro.owner.sound

import android.media.MediaPlayer
import android.os.Looper.getMainLooper
import java.time.Duration
import kr.co.dordetro.owner.DordetroOwnerApp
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

/** The alarm's rules: which sound, looping, the type-3 replay, the sound settings. */
@RunWith(RobolectricTestRunner::class)
class AlarmSoundPlayerTest {

    @Test
    fun soundTypesLoopingReplayAndSettings() {
        val app = DordetroOwnerApp.instance
        // The lazy property's delegate is read through the field player$delegate; its value is the
        // MediaPlayer that the calls below act on.
        val player = (AlarmSoundPlayer::class.java.getDeclaredField("player\$delegate")
            .apply { isAccessible = true }.get(null) as Lazy<*>).value as MediaPlayer
        // Type 99 is outside 0 to 3 and maps to the takeout sound.
        val names = mapOf(0 to "stwa_countdown_alarm", 1 to "stwa_countdown_alarm2", 2 to "stwa_countdown_alarm3",
            3 to "stwa_countdown_alarm4", 99 to "takeout_alarm2")
        names.forEach { (type, name) ->
            assertEquals("android.resource://${app.packageName}/raw/$name", AlarmSoundPlayer.getSoundUri(type).toString())
            // Media info of 60000 ms with no preparation delay for each source's data source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, AlarmSoundPlayer.getSoundUri(type)), ShadowMediaPlayer.MediaInfo(60000, 0))
            // A zero id would mean the raw resource does not exist in the app.
            assertTrue(app.resources.getIdentifier(name, "raw", app.packageName) != 0)
        }
        assertEquals(3, AlarmSoundPlayer.getRingSetting())   // the first call ever forces ring 3
        PreferenceUtil.setInt(app, "pref_key_sound_ring_set", 0)
        assertEquals(0, AlarmSoundPlayer.getRingSetting())

        player.reset()                                       // a fresh (idle) player refuses stop() on a device
        // ASSERT makes the shadow throw on any call the player's current state does not allow, so
        // playAlarm on the reset player must keep to allowed calls; the shadow is set back to
        // SILENT right after.
        shadowOf(player).invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.ASSERT
        AlarmSoundPlayer.playAlarm(100, 0, true)
        shadowOf(player).invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.SILENT
        assertTrue(player.isPlaying && player.isLooping)
        AlarmSoundPlayer.playAlarm(100, 3, true)             // type 3 never loops, it is played again every 14 s
        assertTrue(player.isPlaying && !player.isLooping)
        player.pause()                                       // the tone has ended
        // Fifteen seconds on the main looper's clock pass the 14 s replay delay, so the player is
        // playing again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15))
        assertTrue(player.isPlaying)
        AlarmSoundPlayer.stopAlarm()
        // After stopAlarm the same wait brings no replay, so the pending replay was cancelled.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15))
        assertFalse(player.isPlaying)
        AlarmSoundPlayer.playDefaultSound()                  // the ring chosen in the settings
        assertTrue(player.isPlaying)
        AlarmSoundPlayer.stopAlarm()

        // With the always-off preference set, playAlarm leaves the player silent.
        PreferenceUtil.setBoolean(app, "pref_key_sound_always_off", true)
        AlarmSoundPlayer.playAlarm(100, 0, true)
        assertFalse(player.isPlaying)
    }
}
