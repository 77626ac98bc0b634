/*
 * Shows an app id and a date string in one inflated layout. The id is read once from GlobalData at
 * construction. The date text follows whatever Observable is passed to setDateTimeStream,
 * delivered on the main thread. Only one subscription is held at a time, and it is released when
 * the view leaves the window.
 */
package kr.co.dordetro.owner.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.data.GlobalData
import kr.co.dordetro.owner.util.Logger

class DateWithAppCodeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {
    /**
     * Holds the current date subscription so that a new stream or detachment can dispose it; it is
     * null when nothing is subscribed.
     */
    private var dateStreamDisposable: Disposable? = null

    init {
        View.inflate(context, R.layout.layout_date_with_app_code, this)
        val appIdText = this.findViewById<TextView>(R.id.tv_code)
        // A missing GlobalData instance or appId shows as empty text.
        appIdText?.run { this.text = (GlobalData.getInstance()?.appId?: "") }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        dateStreamDisposable?.dispose()
        dateStreamDisposable = null
    }

    fun setDateTimeStream(stream: Observable<String>) {
        // unsubscribe previous subscription if it exists.
        dateStreamDisposable?.dispose()

        // subscribe new one
        dateStreamDisposable = stream.observeOn(AndroidSchedulers.mainThread())
                .subscribe( { value -> (this.findViewById<TextView>(R.id.tv_date)?.run { this.text = value }) },
                        DateTimeErrorLogger())
    }

    private class DateTimeErrorLogger : Consumer<Throwable> {
        override fun accept(value: Throwable) {
            Logger.logWithTag("DateWithAppCodeLayout", value.message)
        }
    }
}
