/*
 * Counts the draws made within the last second and writes the count as green text at the anchor
 * point. Each draw, ambient or active, adds the current TimeManager time to a queue and drops
 * entries older than the window.
 */
package ch.belvavio.core.painter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import ch.belvavio.core.utils.TimeManager

import java.util.LinkedList

/**
 * Debug overlay that shows the number of frames drawn within the last second.
 */
class FpsMeter(context: Context, private val anchorX: Float, private val anchorY: Float) : CorePainter(context) {
    private val TAG = javaClass.simpleName

    private val fpsPaint = Paint().apply {
        color = Color.GREEN
        textSize = 30f
    }

    /**
     * Timestamps in draw order, oldest first, because each draw appends the current time.
     */
    private val fpsFramesList = LinkedList<Long>()

    private fun drawFrame(canvas: Canvas) {
        val currentTimestamp = TimeManager.currentTime
        fpsFramesList.add(currentTimestamp)
        while (fpsFramesList.size > 0) {
            val first = fpsFramesList.first
            // Strictly greater than 1000 ms: at time 5000, an entry at 3999 is dropped and one at
            // 4000 is kept.
            if (currentTimestamp - first > 1000) {
                fpsFramesList.poll()
            } else {
                break
            }
        }
        canvas.drawText("FPS: " + fpsFramesList.size, anchorX, anchorY, fpsPaint)
        val last = fpsFramesList.last
        // The second line sits 30 px below the first, scaled by Scale.scaleFactor.
        canvas.drawText("Time to draw: " + (currentTimestamp - last) + "ms", anchorX, anchorY + 30 * Scale.scaleFactor, fpsPaint)
    }

    override fun drawAmbient(canvas: Canvas) {
        drawFrame(canvas)
    }

    override fun drawActive(canvas: Canvas) {
        drawFrame(canvas)
    }
}
