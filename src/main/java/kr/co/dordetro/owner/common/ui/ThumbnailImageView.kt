/*
 * Image cell of the picker grid that forces a square size and outlines itself with a
 * primary-colour frame while active. The frame is drawn over the image, after the normal draw.
 */
package kr.co.dordetro.owner.common.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import kr.co.dordetro.owner.R

/**
 * Square photo cell of the picker grid; the active (selected) photo gets a frame.
 */
class ThumbnailImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    var active: Boolean = false
        set(value) {
            field = value
            // Redraws so the frame appears or disappears at once.
            invalidate()
        }

    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = ContextCompat.getColor(context, R.color.colorPrimary)
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, resources.displayMetrics)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passing the width spec as the height makes the cell as tall as it is wide, whatever
        // height the parent offers.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (active) {
            // A stroke is centred on its path, so insetting by half its width keeps the whole
            // frame inside the view; for example, 3dp at density 3 is a 9px stroke inset by 4.5px.
            val inset = framePaint.strokeWidth / 2
            canvas.drawRect(inset, inset, width - inset, height - inset, framePaint)
        }
    }
}
