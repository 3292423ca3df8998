/*
 * Base class for one drawable element of the screen. Callbacks set its visibility and ambient
 * flags. Each onDraw sets the shared calendar from TimeManager.currentTime and then calls
 * drawActive or drawAmbient according to the ambient flag. The hooks for ticks, format changes and
 * taps do nothing here, and subclasses override the ones they need.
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

/**
 * The `Painter` is interface to any object which we want to show on the main activity. But we separe the View
 * from Model.
 */
abstract class IPainter(val context: Context) {

    protected var isVisible: Boolean

    protected var isAmbient: Boolean = false

    protected val calendar: Calendar = Calendar.getInstance()

    private var now: Long = 0

    protected val bitmapUtility = BitmapUtility(context, Scale.scaleFactor)

    protected val debugPaint: Paint

    init {
        isVisible = true

        // A red, 2-pixel, stroke-only paint that subclasses can use to outline areas.
        debugPaint = Paint().apply {
            isFilterBitmap = true
            isAntiAlias = true
            color = Color.RED
            strokeWidth = 2f
            style = Paint.Style.STROKE
        }
    }

    open fun onAmbientChanged(isAmbient: Boolean) {
        this.isAmbient = isAmbient
    }

    open fun onVisibilityChanged(isVisible: Boolean) {
        this.isVisible = isVisible
    }

    open fun updateTimeZone() {
        // The default zone is read only when this is called, so the calendar keeps its previous
        // zone until then.
        calendar.timeZone = TimeZone.getDefault()
    }

    open fun onTimeTick() {

    }

    open fun updateDateFormat() {

    }

    open fun updateTimeFormat() {

    }

    fun onDraw(canvas: Canvas) {
        now = TimeManager.currentTime

        // Set before the draw call so subclasses read the calendar at this frame's time. It is
        // updated even when the painter is hidden.
        calendar.timeInMillis = now

        if (isVisible) {
            if (isAmbient) {
                drawAmbient(canvas)
            } else {
                drawActive(canvas)
            }
        }
    }

    open fun onTap(x: Int, y: Int) {

    }

    protected abstract fun drawActive(canvas: Canvas)

    protected abstract fun drawAmbient(canvas: Canvas)

}
