/*
 * Keeps an ordered list of painters and forwards each draw and lifecycle event to them in
 * insertion order. On draw it first clears the canvas to transparent, then runs the painters, then
 * the feedback painter. The grid and FPS meter follow only when their Core flags are on. Taps go
 * to the painters first and then to the feedback painter.
 */
package ch.belvavio.core.painter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff

import ch.belvavio.core.Core
import ch.belvavio.core.utils.BitmapUtility

abstract class CorePainterManager(context: Context) {

    private val TAG: String = javaClass.simpleName

    /**
     * Insertion order is draw order, so painters added later are drawn over earlier ones.
     */
    protected val paintersList = ArrayList<CorePainter>()
    protected val bitmapUtility: BitmapUtility = BitmapUtility(context, Scale.scaleFactor)
    private var isAmbient = false
    private val gridPainter = GridPainter(Core.gridInterval)
    private val fpsMeter = FpsMeter(context, 100f * Scale.scaleFactor, 100f * Scale.scaleFactor)
    private val feedBackPainter = FeedbackPainter(context)

    fun addPainter(corePainter: CorePainter) {
        paintersList.add(corePainter)
    }

    fun clearPainterList(){
        paintersList.clear()
    }

    /**
     * CLEAR mode wipes the canvas to transparent, not black, so no earlier frame shows through.
     */
    open fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR)
        paintersList.forEach { it.onDraw(canvas) }
        feedBackPainter.onDraw(canvas)
        if(Core.showGrid) gridPainter.onDraw(canvas)
        if(Core.Setup.showFps) fpsMeter.onDraw(canvas)
        canvas.restore()
    }

    /**
     * The flag is stored and also forwarded to every painter.
     */
    open fun onAmbientModeChanged(isAmbient: Boolean) {
        this.isAmbient = isAmbient
        paintersList.forEach { it.onAmbientChanged(isAmbient) }
    }

    open fun onTimeTick() {
        paintersList.forEach { it.onTimeTick() }
    }

    fun updateTimeZone() {
        paintersList.forEach { it.updateTimeZone() }
    }

    open fun updateTimeFormat() {
        paintersList.forEach { it.updateTimeFormat() }
    }

    open fun updateDateFormat() {
        paintersList.forEach { it.updateDateFormat() }
    }

    /**
     * Painters handle the tap before the feedback painter does.
     */
    open fun onTap(x: Int, y: Int) {
        paintersList.forEach { it.onTap(x, y) }
        feedBackPainter.onTap(x, y)
    }
}
