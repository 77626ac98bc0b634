/*
 * Turns interval ticks 0, 1, 2 and 3 into countdown values 3, 2, 1 and 0.
 */
package kr.co.dordetro.owner.ui.photo.camera

import io.reactivex.functions.Function

internal object CountdownMapper : Function<Long, Long> {
    fun toCountdownValue(tick: Long): Long = 3L - tick
    override fun apply(tick: Long): Long = toCountdownValue(tick)
}
