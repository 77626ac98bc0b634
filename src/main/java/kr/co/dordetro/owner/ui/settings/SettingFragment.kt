/*
 * Settings screen for the alarm ring tone, the vibration switch and app exit. onViewCreated shows
 * the stored ring and vibration settings first and then attaches the listeners. A ring selection
 * is saved to preferences, logged as an event and previewed once at the volume seek bar's level.
 * Turning the vibration switch on gives a short test vibration, and every change is saved through
 * AlarmSoundPlayer.
 */
package kr.co.dordetro.owner.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.ViewIds
import kr.co.dordetro.owner.data.GlobalData
import kr.co.dordetro.owner.sound.AlarmSoundPlayer
import kr.co.dordetro.owner.tracking.sendEvent
import kr.co.dordetro.owner.ui.common.ExtendedSpinner
import kr.co.dordetro.owner.util.AppExitHelper
import kr.co.dordetro.owner.util.Logger
import kr.co.dordetro.owner.util.PreferenceUtil

class SettingFragment : Fragment() {

    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    /**
     * Exits the whole app through AppExitHelper, not only this screen.
     */
    private val exitClickListener: View.OnClickListener = View.OnClickListener {
        AppExitHelper.exitApp()
    }

    // 알람 벨소리 설정 Spinner 초기화
    private class SoundSpinnerSetup internal constructor(private val extendedSpinner: ExtendedSpinner?, private val fragment: SettingFragment) : Runnable {

        override fun run() {
            // Requires a non-null spinner; the posted runnable replaces any listener set earlier.
            extendedSpinner!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {


                    // ring 타입에 따른 벨소리 설정 처리
                    PreferenceUtil.putInt(fragment.activity!!.baseContext, "pref_key_sound_ring_set", position)

                    // APP_ID 조회 및 event log 처리
                    adapterView?.selectedItem?.let { item ->
                        sendEvent("Setting", "alarm_sound.clicked", "APP_ID=" + GlobalData.getInstance()?.getAppId() + ", alarm_sound=" + item, 0L)
                    }

                    // 설정한 ring 변경.
                    AlarmSoundPlayer.pauseAlarm()

                    val volumeSeekBar = fragment.view?.findViewById<SeekBar>(ViewIds.seekbar_volume)
                    // Without the seek bar in the view, the preview plays at volume 0.
                    val volume = volumeSeekBar?.progress ?: 0

                    // Playback is paused first and then the current ring setting is played once
                    // at the seek-bar volume.
                    AlarmSoundPlayer.playSoundOnce(volume, AlarmSoundPlayer.getRingSetting(), false)
                }

                // Clearing the selection changes nothing.
                override fun onNothingSelected(adapterView: AdapterView<*>?) {

                }
            }
        }
    }

    private val throwableMessageLogger: Consumer<Throwable> = object : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.message?.let { Logger.log(it) }
        }
    }

    private val taggedErrorLogger: Consumer<Throwable> = object :
        Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Logger.logError(TAG, t.message)
        }
    }

    private val checkedChangeListener: CompoundButton.OnCheckedChangeListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // 진동으로 변경된 경우 테스트 진동 표현
            if (isChecked) {
                AlarmSoundPlayer.startVibration()
                // The delay runs off the main thread and the cancel is moved back onto it, so the
                // test vibration lasts about 300 ms.
                Completable.complete().delay(300, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(checkedTimeoutAction)
            }
            // Saved both when the switch goes on and when it goes off; only turning it on gives
            // the test vibration.
            AlarmSoundPlayer.setVibrateEnabled(isChecked)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_setting, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The stored values are shown before the listeners are attached, so showing them plays and
        // vibrates nothing. The spinner listener is posted to run after the first layout, which
        // reports the initial selection.
        val spinner = view.findViewById<ExtendedSpinner>(R.id.spinner_ringtone)
        spinner.adapter = ArrayAdapter.createFromResource(view.context, R.array.alarm_ring_list, android.R.layout.simple_spinner_dropdown_item)
        spinner.setSelection(AlarmSoundPlayer.getRingSetting())
        spinner.post(SoundSpinnerSetup(spinner, this))
        view.findViewById<CompoundButton>(R.id.swb_vibration).apply {
            isChecked = AlarmSoundPlayer.isVibrateOn
            setOnCheckedChangeListener(checkedChangeListener)
        }
        view.findViewById<View>(R.id.tv_exit_app).setOnClickListener(exitClickListener)
    }

    /**
     * Read inside checkedChangeListener only when the switch changes, which happens after
     * construction, so declaring it later still leaves it initialised in time.
     */
    private val checkedTimeoutAction: Action = object : Action {
        override fun run() {
            AlarmSoundPlayer.cancelVibration()
        }
    }

    companion object {
        const val TAG = "SettingFragment"
    }
}
