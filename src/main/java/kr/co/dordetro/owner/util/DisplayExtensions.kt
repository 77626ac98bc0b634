package kr.co.dordetro.owner.util

import android.content.Context
import android.util.TypedValue

/**
 * [dp] in pixels of this context's display.
 */
fun Context.dpToPx(dp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
