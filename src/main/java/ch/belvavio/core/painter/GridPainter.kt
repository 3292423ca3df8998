/*
 * Draws a red one-pixel grid over the canvas, with a vertical and a horizontal line at each
 * multiple of interval.
 */
package ch.belvavio.core.painter

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

class GridPainter(private val interval: Float) {
    private val TAG = javaClass.simpleName

    private val debugPaint = Paint().apply {
        isFilterBitmap = true
        isAntiAlias = true
        color = Color.RED
        strokeWidth = 1f
        style = Paint.Style.STROKE
    }

    fun onDraw(canvas: Canvas) {
        var position = interval
        // Runs until the position passes both sides; on a 400x300 canvas, lines past 300 fall
        // outside the canvas.
        while (position < canvas.width || position < canvas.height) {
            canvas.drawLine(position, 0f, position, canvas.height.toFloat(), debugPaint)
            canvas.drawLine(0f, position, canvas.width.toFloat(), position, debugPaint)
            position += interval
        }
    }
}
