package kr.co.dordetro.owner.common.controller.timer

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The clock of the list headers (next to the app code). Screens get it through
 * ViewModelProviders.of(activity), so the fragments of one activity share it.
 */
class TimerViewModel : ViewModel() {

    /**
     * The current local time as "yyyy-MM-dd HH:mm:ss", once at subscription and then every second.
     * Ticks come on the computation scheduler, so subscribers observe on the main thread.
     */
    val titleObservable: Observable<String> =
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .map { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()) }
}
