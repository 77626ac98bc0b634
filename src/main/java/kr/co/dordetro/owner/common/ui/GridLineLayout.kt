/*
 * Draws a camera grid as an overlay View. gridMode picks a set of fractions, and onDraw draws a
 * vertical and a horizontal line at each one, so width and height are split in the same
 * proportions.
 */
package kr.co.dordetro.owner.common.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.otaliastudios.cameraview.Grid

/**
 * Grid lines drawn over the camera preview. Starts with no lines.
 */
class GridLineLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var gridMode: Grid = Grid.OFF
        set(value) {
            field = value
            // Redraws at once, so a new mode shows without waiting for another layout pass.
            invalidate()
        }

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xB3FFFFFF.toInt()
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics)
    }

    /**
     * Where the lines go, as fractions of the width and of the height.
     */
    private fun linePositions(): FloatArray = when (gridMode) {
        Grid.OFF -> floatArrayOf()
        Grid.DRAW_3X3 -> floatArrayOf(1f / 3, 2f / 3)
        Grid.DRAW_4X4 -> floatArrayOf(1f / 4, 2f / 4, 3f / 4)
        // Golden-ratio split, with the two lines near 38.2% and 61.8% of each side.
        Grid.DRAW_PHI -> floatArrayOf(0.382f, 0.618f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        linePositions().forEach {
            // For example, 3X3 on a 900x600 view puts lines at x=300 and 600 and at y=200 and 400.
            val x = width * it
            val y = height * it
            canvas.drawLine(x, 0f, x, height.toFloat(), linePaint)
            canvas.drawLine(0f, y, width.toFloat(), y, linePaint)
        }
    }
}
