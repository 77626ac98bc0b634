/*
 * Single-instance entry point that sends a debug push and then hands the alarm to AlarmSoundPlayer
 * on the main thread, at the stored app volume.
 */
package kr.co.dordetro.owner.sound

import android.os.Handler
import android.os.Looper
import kr.co.dordetro.owner.tracking.sendDebugPush

enum class AlarmSoundController {
    SOUND_INSTANCE;

    companion object {
        val instance: AlarmSoundController
            get() = SOUND_INSTANCE
    }

    /**
     * Play the alarm sound on the main thread.
     */
    fun playSound(soundType: Int, looping: Boolean) {
        sendDebugPush("sound_control", "play")
        // Posting keeps MediaPlayer work on the main looper, whatever thread calls in.
        Handler(Looper.getMainLooper()).post(PlayTask(soundType, looping))
    }

    private class PlayTask(private val soundType: Int, private val looping: Boolean) : Runnable {
        override fun run() {
            AlarmSoundPlayer.playAlarmWithSavedVolume(soundType, looping)
        }
    }
}
