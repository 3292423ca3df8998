/*
 * Base painter whose onDraw sets the shared calendar to TimeManager.currentTime and then calls
 * drawAmbient or drawActive according to the ambient flag. It draws nothing while it is not
 * visible. The hooks either do nothing or just store a flag, so subclasses override only the ones
 * they need.
 */
package ch.belvavio.core.painter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import ch.belvavio.core.utils.BitmapUtility
import ch.belvavio.core.utils.TimeManager

import java.util.Calendar
import java.util.TimeZone

abstract class CorePainter(val context: Context) {
    protected val bitmapUtility: BitmapUtility = BitmapUtility(context, Scale.scaleFactor)
    protected var isAmbient: Boolean = false
    protected var isVisible: Boolean = true
    private var now: Long = 0L
    /**
     * Only updateTimeZone changes its zone, resetting it to the device default.
     */
    protected val calendar: Calendar = Calendar.getInstance()
    protected abstract fun drawAmbient(canvas: Canvas)
    protected abstract fun drawActive(canvas: Canvas)
    /**
     * A red, 1 px, anti-aliased outline paint that subclasses can use.
     */
    protected val debugPaint: Paint = Paint().apply {
        isFilterBitmap = true
        isAntiAlias = true
        color = Color.RED
        strokeWidth = 1f
        style = Paint.Style.STROKE
    }

    open fun onTimeTick() {}
    open fun onAmbientChanged(isAmbient: Boolean) { this.isAmbient = isAmbient }
    open fun onVisibilityChanged(isVisible: Boolean) { this.isVisible = isVisible }
    open fun onTap(x: Int, y: Int) {}
    open fun updateTimeFormat() {}
    open fun updateDateFormat() {}
    open fun updateTimeZone() { calendar.timeZone = TimeZone.getDefault() }


    /**
     * The calendar is set before the subclass draws, so every draw reads the same instant.
     */
    fun onDraw(canvas: Canvas) {
        now = TimeManager.currentTime
        calendar.timeInMillis = now
        if(isVisible){
            if (isAmbient) drawAmbient(canvas)
            else drawActive(canvas)
        }
    }
}
