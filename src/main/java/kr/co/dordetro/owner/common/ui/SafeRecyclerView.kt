package kr.co.dordetro.owner.common.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kr.co.dordetro.owner.util.Logger

/**
 * A RecyclerView that, like CustomListView, keeps a failing layout pass or touch from crashing the
 * screen: the exception is logged and the list stays as it was.
 */
class SafeRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RecyclerView(context, attrs, defStyle) {

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        try {
            super.onLayout(changed, l, t, r, b)
        } catch (e: Exception) {
            Logger.error("SafeRecyclerView", e.toString())
        }
    }

    // A failed touch is reported as consumed.
    override fun onTouchEvent(e: MotionEvent): Boolean {
        return try {
            super.onTouchEvent(e)
        } catch (ex: Exception) {
            Logger.error("SafeRecyclerView", ex.toString())
            true
        }
    }
}
