/*
 * A CheckBox subclass that widens the left compound padding, where the text starts after the
 * button, only on devices below API 17. Every other version keeps the platform padding, and all
 * four constructors pass straight through to CheckBox.
 */
package kr.co.dordetro.owner.util.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.CheckBox
import androidx.annotation.RequiresApi

/**
 * Android 4.2(API 17) 미만 버전에서만 checkbox의 왼쪽 compound padding에
 * CheckBox의 기본 간격인 20dp를 더해 줌.
 */
@SuppressLint("AppCompatCustomView")
class CheckBoxCompat : CheckBox {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attr: AttributeSet?, defStyle: Int) : super(context, attr, defStyle)

    constructor(context: Context?, attr: AttributeSet?) : super(context, attr)

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context?, attr: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(context, attr, defStyle, defStyleRes)

    override fun getCompoundPaddingLeft(): Int {
        // Android 4.2 미만 버전일때 super.getCompoundPaddingLeft() + 20.0f(dp)
        // 기타 버전일때 super.getCompoundPaddingLeft()
        val scale = resources.displayMetrics.density
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            // The 20dp is turned into pixels with rounding: at density 1.5 this adds (30 +
            // 0.5).toInt() = 30 px.
            super.getCompoundPaddingLeft() + (20.0f * scale + 0.5f).toInt()
        else
            super.getCompoundPaddingLeft()
    }
}
