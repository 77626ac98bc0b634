/*
 * Plays the app's alarm tones through one shared MediaPlayer on the ring stream, with volume,
 * looping, vibration and a timed stop driven by stored preferences. The play paths stop any tone
 * that is playing and rebuild the player through prepareSound, using the resource URI that
 * getSoundUri picks. They then set the volume and start. Two handlers share control: this object's
 * own main-thread handler carries the 14-second replay of sound type 3, and the app's main handler
 * carries the delayed stop. pauseAlarm clears only the replay handler. stopAlarm also clears
 * vibration, two notifications, the notice count and the app handler's callbacks.
 */
package kr.co.dordetro.owner.sound

import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.tracking.sendDebugPush
import kr.co.dordetro.owner.tracking.sendEvent
import kr.co.dordetro.owner.util.Logger
import kr.co.dordetro.owner.util.PreferenceUtil

object AlarmSoundPlayer {
    /**
     * Delay before scheduleAlarmStop fires, in milliseconds: 3 * 60 * 1000 = 180000, three
     * minutes.
     */
    private var alarmDelayMs = 3 * 60 * 1000
    /**
     * Base for raw resource URIs; getSoundUri appends a resource name after it.
     */
    private val uriPrefix = "android.resource://${DordetroOwnerApp.appContext.packageName}/raw"
    /**
     * One player reused by every play path; it is created on first use, then reset and re-prepared
     * for each tone rather than replaced.
     */
    private val player: MediaPlayer by lazy { MediaPlayer() }
    /**
     * Private main-thread handler that only playAlarm posts to, so clearing it drops replays
     * without touching the app's main handler.
     */
    private var handler: Handler? = Handler(Looper.getMainLooper())

    /**
     * Evaluated once when the object is initialised, so later changes to the stored app volume are
     * not reflected; the default 100 reads as not zero.
     */
    val isAppVolumeZero: Boolean = PreferenceUtil.getInt(
        DordetroOwnerApp.instance,
        "pref_key_sound_app_volume_set",
        100
    ) == 0

    /**
     * Joins interruption filter, mute, vibrate, silent and ring-volume state into one string and
     * reports it as a VolumeState event; exceptions inside the try block are only logged.
     */
    private fun logVolumeState(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        try {
            // The interruption filter exists only from API 23 (M); older devices report None.
            val volumeState = "CurrentInterruptionFilter=" + (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) manager.currentInterruptionFilter.toString() else "None") +
                    ", MuteMode=" + isMuted() +
                    ", VibrateMode=" + isVibrateMode +
                    ", SilentMode=" + isSilentMode +
                    ", RingVolume=" + getStreamVolumeLevel(AudioManager.STREAM_RING)
            sendEvent("Push", "VolumeState",
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Notification policy access is appended on M and above only, for the same API
                    // reason.
                    volumeState + ", isNotificationPolicyAccessGranted=" + manager.isNotificationPolicyAccessGranted
                } else volumeState, 0L)
        } catch (e: Exception) {
            e.message?.let {
                Logger.debug(it)
            }
        }
    }

    // Plays the ring sound selected in the preferences
    fun playDefaultSound(loop: Boolean = true) {
        player?.reset()
        // getRingSetting may first write the one-time forced default of 3 before returning the
        // stored track.
        prepareSound(getRingSetting(), loop)
        player.start()
    }

    /**
     * Maps a sound type to a raw resource URI: 0, 1, 3 and 99 have their own tracks, and any other
     * value, such as 2 or a negative, falls back to the third countdown track.
     */
    fun getSoundUri(soundType: Int): Uri {
        return when (soundType) {
            0 -> Uri.parse("$uriPrefix/stwa_countdown_alarm")
            1 -> Uri.parse("$uriPrefix/stwa_countdown_alarm2")
            3 -> Uri.parse("$uriPrefix/stwa_countdown_alarm4")
            99 -> Uri.parse("$uriPrefix/takeout_alarm2")
            else -> Uri.parse("$uriPrefix/stwa_countdown_alarm3")
        }
    }

    /**
     * Resets and reloads the shared player for a track on the ring stream and prepares it
     * synchronously; on failure the message, if any, is logged and nothing is rethrown.
     */
    private fun prepareSound(track: Int, loop: Boolean) {
        try {
            player?.reset()
            player?.setDataSource(DordetroOwnerApp.appContext, getSoundUri(track))
            // The stream type must be set before prepare, which is why it sits ahead of it here.
            player?.setAudioStreamType(AudioManager.STREAM_RING)
            // Track 3 never loops
            if (track == 3) {
                player?.isLooping = false
            } else {
                player?.isLooping = loop
            }
            player?.prepare()
        } catch (e: Exception) {
            if (!e.message.isNullOrEmpty()) Logger.debug(e.message!!)
        }
    }

    fun playAlarm(beepVolume: Int, soundType: Int, looping: Boolean) {
        // Stopping before reset lets a tone that is still playing be replaced at once.
        if (player.isPlaying) {
            player.stop()
            player.reset()
        }
        prepareSound(soundType, looping)

        player?.let {
            //sets the volume
            val volume = beepVolume.toFloat() / 100
            it.setVolume(volume, volume)

            //pause if it's already playing
            if (it.isPlaying) it.pause()

            // Drops any pending replay, so repeated calls never stack several 14-second replays.
            handler?.removeCallbacksAndMessages(null)

            // With sound off the player stays prepared but silent; vibration below depends only on
            // isVibrateOn.
            if (isSoundOn) {
                it.start()

                logVolumeState(DordetroOwnerApp.appContext)
                // sound type 3 is played once more after 14 seconds
                if (soundType == 3) {
                    // SoundReplayTask calls playAlarm again, which re-posts this task, so type 3
                    // repeats every 14 seconds until pauseAlarm or stopAlarm clears the handler,
                    // or a call with another sound type replaces it.
                    handler?.postDelayed(SoundReplayTask(beepVolume, soundType, looping), 14000)
                }
            }
        }
        if (isVibrateOn) startVibration()
    }

    /**
     * Sound is on only when the user switch is on and the always-off override is not set; both
     * keys are read on each access.
     */
    val isSoundOn: Boolean
        get() = PreferenceUtil.getBoolean(DordetroOwnerApp.instance, "pref_key_sound_on", true) &&
                !PreferenceUtil.getBoolean(DordetroOwnerApp.instance, "pref_key_sound_always_off", false)

    fun setSoundOn(onOff: Boolean) {
        PreferenceUtil.setBoolean(DordetroOwnerApp.instance, "pref_key_sound_on", onOff)
    }

    /**
     * On the very first call, forces the ring setting to 3 and records that it did so; later calls
     * just read the stored value, defaulting to 3.
     */
    fun getRingSetting(): Int {
        if (!PreferenceUtil.getBoolean(DordetroOwnerApp.instance, "pref_key_sound_forced_changed", false)) {
            PreferenceUtil.setBoolean(DordetroOwnerApp.instance, "pref_key_sound_forced_changed", true)
            PreferenceUtil.setInt(DordetroOwnerApp.instance, "pref_key_sound_ring_set", 3)
        }
        return PreferenceUtil.getInt(DordetroOwnerApp.instance, "pref_key_sound_ring_set", 3)
    }

    /**
     * Reads the live ringer mode on each access; false when no application context is available.
     */
    val isSilentMode: Boolean
        get() {
            DordetroOwnerApp.appContext?.let {
                val mode = (it.getSystemService(Context.AUDIO_SERVICE) as AudioManager).ringerMode
                return mode == AudioManager.RINGER_MODE_SILENT
            }
            return false
        }

    val isVibrateMode: Boolean
        get() {
            DordetroOwnerApp.appContext?.let {
                val mode = (it.getSystemService(Context.AUDIO_SERVICE) as AudioManager).ringerMode
                return mode == AudioManager.RINGER_MODE_VIBRATE
            }
            return false
        }

    /**
     * Muted means the ring stream volume is zero or below, whatever the app's own volume
     * preference says.
     */
    fun isMuted(): Boolean {
        DordetroOwnerApp.appContext?.let {
            return (it.getSystemService(Context.AUDIO_SERVICE) as AudioManager).getStreamVolume(AudioManager.STREAM_RING) <= 0
        }
        return false
    }

    val isVibrateOn: Boolean
        get() = PreferenceUtil.getBoolean(DordetroOwnerApp.instance, "pref_key_vibrate_on", false)

    fun setVibrateEnabled(onOff: Boolean) {
        PreferenceUtil.setBoolean(DordetroOwnerApp.instance, "pref_key_vibrate_on", onOff)
    }

    /**
     * Clears every pending callback on the app's main handler, not only an earlier stop, then
     * posts a stop, so each call restarts the three-minute countdown.
     */
    fun scheduleAlarmStop() {
        val uiHandler = DordetroOwnerApp.mainHandler
        uiHandler?.removeCallbacksAndMessages(null)
        uiHandler?.postDelayed(StopAlarmTask, alarmDelayMs.toLong())
    }

    private object StopAlarmTask : Runnable {
        override fun run() {
            stopAlarm()
        }
    }

    /**
     * Sets the system ring volume to half its maximum, rounded down (max 7 -> 3), and sets the app
     * volume preference back to 100.
     */
    fun resetVolumeToHalf() {
        DordetroOwnerApp.appContext?.let {
            val am = it.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_RING).toDouble()
            am.setStreamVolume(AudioManager.STREAM_RING, (maxVolume * 0.5).toInt(), 0)
            PreferenceUtil.setInt(it, "pref_key_sound_app_volume_set", 100)
        }
    }

    /**
     * Full stop: pauses the tone and any replay, cancels vibration, removes the two alarm
     * notifications, resets the push notice count to 0, and clears the app main handler, including
     * a pending scheduled stop.
     */
    fun stopAlarm() {
        pauseAlarm()
        cancelVibration()
        sendDebugPush("sound_control", "stopAlarm")
        DordetroOwnerApp.appContext?.let {
            (it.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).apply {
                cancel(59020)
                cancel(59021)
            }
            PreferenceUtil.setInt(it, "pref_key_push_notice_count", 0)
        }
        DordetroOwnerApp.mainHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * Pauses rather than stops; the next playAlarm or playSoundOnce still reloads the player
     * through prepareSound's reset.
     */
    fun pauseAlarm() {
        handler?.removeCallbacksAndMessages(null)
        player?.pause()
    }

    fun cancelVibration() {
        DordetroOwnerApp.appContext?.let {
            (it.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).cancel()
        }
    }

    fun startVibration() {
        DordetroOwnerApp.appContext?.let {
            // Vibration timings in milliseconds; repeat index 0 loops the pattern from its start
            // until cancelVibration.
            val pattern = longArrayOf(100, 100, 100)
            (it.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(pattern, 0)
        }
    }

    /**
     * Plays a sound with the given volume (0-100), stopping it first if it is already playing
     */
    fun playSoundOnce(beepVolume: Int, soundType: Int, looping: Boolean) {
        if (player.isPlaying) {
            player.stop()
            player.reset()
        }
        prepareSound(soundType, looping)
        // Unlike playAlarm, ignores isSoundOn, vibration and the replay handler, and plays
        // whenever called.
        player?.let {
            val volume = beepVolume.toFloat() / 100
            it.setVolume(volume, volume)
            it.start()
        }
    }

    /**
     * Returns the current volume of the given audio stream
     */
    fun getStreamVolumeLevel(stream: Int): Float {
        DordetroOwnerApp.appContext?.let {
            val am = it.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Returns the raw stream index, not a 0-100 percentage; 0f when no context is
            // available.
            return am.getStreamVolume(stream).toFloat()
        }
        return 0f
    }

    /**
     * Convenience helper: play using the stored volume from preferences (pref_key_sound_app_volume_set)
     */
    fun playAlarmWithSavedVolume(soundType: Int, loop: Boolean) {
        val vol = PreferenceUtil.getInt(
            DordetroOwnerApp.instance,
            "pref_key_sound_app_volume_set",
            100
        )
        // A stored 0 reaches playAlarm as volume 0.0, so the tone starts silently while vibration
        // still follows isVibrateOn.
        playAlarm(vol, soundType, loop)
    }
}
