/*
 * Builds reminder time labels and turns a preset choice into a reminder time in milliseconds.
 * formatTime uses a weekday check to choose between a today or a tomorrow prefix. presetMillis
 * maps preset indexes 0 to 3 onto a clock time. A PublishSubject passes the representative-store
 * flag to subscribers of hasRepresentativeStoreStream.
 */
package kr.co.dordetro.owner.ui.settings.reminder

import android.content.Context
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * 리마인더 관련 시간 설정, 상태 관리 위한 Formatter 클래스
 * */
class ReminderTimeFormatter(private val context: Context?) {

    /**
     * Gives labels such as "09시 05분", using the default locale.
     */
    private val dateFormat = SimpleDateFormat("HH시 mm분")

    /**
     * publish 로 전달된 대표매장 여부 hasRepresentativeStore 값을 방출.
     * */
    private val subject = PublishSubject.create<Boolean>()

    /**
     * 시간(null 이면 현재 시간)이 오늘과 같은 요일이면 true, formatTime 함수에서 이용
     */
    private val Long?.isToday: Boolean
        get() {
            val date = Date(this ?: System.currentTimeMillis())
            val today = Date()
            // Date.day is the day of the week, so a time exactly seven days ahead also counts as
            // today.
            return today.day == date.day
        }

    val hasRepresentativeStoreStream: Observable<Boolean> = subject

    fun publish(hasRepresentativeStore: Boolean) {
        context?.let {
            // With a null context nothing is emitted, and subscribers get only values published
            // after they subscribe.
            subject.onNext(hasRepresentativeStore)
        }
    }

    /**
     * A null time means now, which gives "금일 14:30" in the pattern's form; a time on another
     * weekday gets the "내일" prefix.
     */
    fun formatTime(milliSeconds: Long?): String {
        val dateString = if (milliSeconds.isToday)
            "금일"
                else null

        val formattedTime = dateFormat.format(Date(milliSeconds ?: System.currentTimeMillis()))
        return "${dateString ?: "내일"} $formattedTime"
    }


    fun presetMillis(requestTime: Int) : Long {
        val time = when (requestTime) {
            TIME_IN_15_MINUTES -> {
                // At 13:00 this gives 13:15.
                System.currentTimeMillis() + TIME_15_MINUTES
            }

            TIME_IN_ONE_HOUR -> {
                System.currentTimeMillis() + TIME_1_HOUR
            }

            TIME_TOMORROW_MORNING -> {
                val calendar = Calendar.getInstance()?.apply {
                    // Goes to the next day at 10:00:00, with the current milliseconds kept.
                    add(Calendar.DAY_OF_YEAR, 1)
                    set(Calendar.HOUR_OF_DAY, TIME_AT_10)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                }
                calendar?.timeInMillis
            }

            TIME_CUSTOM -> {
                // custom 시간을 선택 했을 경우 -1 반환
                -1L
            }
            else -> {
                System.currentTimeMillis()
            }
        }

        // A null calendar falls back to the current time.
        return time ?: System.currentTimeMillis()
    }

    companion object {
        private const val TIME_IN_15_MINUTES = 0
        private const val TIME_IN_ONE_HOUR = 1
        private const val TIME_TOMORROW_MORNING = 2
        private const val TIME_CUSTOM = 3

        private const val TIME_15_MINUTES = 15 * 60 * 1000L
        private const val TIME_1_HOUR = 60 * 60 * 1000L
        private const val TIME_AT_10 = 10
    }
}
