/*
 * Delayed replay of a tone through playAlarm, always with looping off.
 */
package kr.co.dordetro.owner.sound

class SoundReplayTask(private val volume: Int, private val soundType: Int, looping: Boolean) : Runnable {
    override fun run() {
        AlarmSoundPlayer.playAlarm(volume, soundType, false)
    }
}
