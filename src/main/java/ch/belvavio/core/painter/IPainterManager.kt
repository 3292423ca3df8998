/*
 * Keeps an ordered list of painters and passes each lifecycle event to them in insertion order.
 * onDraw clears the canvas to transparent and draws every painter. Then come the feedback painter,
 * the grid when Core.showGrid is set, and the FPS meter when Core.Setup.showFps is set. Each later
 * layer covers earlier ones. The grid, meter and feedback painter are not in the list, so
 * clearPainterList leaves them in place.
 */
package ch.belvavio.core.painter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import ch.belvavio.core.Core
import ch.belvavio.core.utils.BitmapUtility

abstract class IPainterManager(context: Context) {

    private val TAG = this.javaClass.simpleName

    private val gridPainter: GridPainter

    protected  val paintersList: ArrayList<IPainter>

    private val fpsMeter: FpsMeter

    private val feedBackPainter: FeedbackPainter

    private var isAmbient = false

    protected val bitmapUtility = BitmapUtility(context, Scale.scaleFactor)

    init {
        paintersList = ArrayList()

        gridPainter = GridPainter(Core.gridInterval)
        // The meter is placed at 100 units scaled by Scale.scaleFactor, so a factor of 1.5 gives
        // (150, 150).
        fpsMeter = FpsMeter(context, 100f * Scale.scaleFactor, 100f * Scale.scaleFactor)
        feedBackPainter = FeedbackPainter(context)
    }

    /**
     * Add the new painter to the painter list for drawing.
     *
     * @param painter IPainter
     */
    fun addPainter(painter: IPainter) {
        paintersList.add(painter)
    }

    /**
     * Clear all painters.
     */
    fun clearPainterList() = paintersList.clear()

    open fun onDraw(canvas: Canvas) {
        // Paired with restore at the end, so any matrix or clip a painter leaves behind does not
        // carry into the next frame.
        canvas.save()

        // CLEAR mode ignores the colour and sets every pixel to transparent, which removes the
        // previous frame.
        canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR)

        for (painter in paintersList) {
            painter.onDraw(canvas)
        }

        feedBackPainter.onDraw(canvas)

        // Both flags are read on every frame, so a change shows from the next draw.
        if (Core.showGrid) {
            gridPainter.onDraw(canvas)
        }

        if (Core.Setup.showFps) {
            fpsMeter.onDraw(canvas)
        }

        canvas.restore()
    }

    open fun onAmbientModeChanged(isAmbient: Boolean) {
        this.isAmbient = isAmbient

        // Only listed painters are told, and the grid, FPS meter and feedback painter draw the
        // same in both modes.
        for (painter in paintersList) {
            painter.onAmbientChanged(isAmbient)
        }
    }

    open fun onTimeTick() {
        for (painter in paintersList) {
            painter.onTimeTick()
        }
    }

    fun updateTimeZone() {
        for (painter in paintersList) {
            painter.updateTimeZone()
        }
    }

    open fun updateTimeFormat() {
        for (painter in paintersList) {
            painter.updateTimeFormat()
        }
    }

    open fun updateDateFormat() {
        for (painter in paintersList) {
            painter.updateDateFormat()
        }
    }

    open fun onTap(x: Int, y: Int) {
        for (painter in paintersList) {
            painter.onTap(x, y)
        }

        // The feedback painter gets the tap after every listed painter has handled it.
        feedBackPainter.onTap(x, y)
    }

}
