/*
 * Draws watch-face complications in active mode and applies per-slot colours, visibility and alpha
 * to them. Both drawing and styling fetch a ComplicationDrawable by complication id from the
 * WearOsComplicationsManager instance obtained for the context, so the manager is the only place
 * these drawables are reached from here.
 */
package ch.belvavio.core.complication

import android.content.Context
import android.graphics.Canvas
import android.support.wearable.complications.rendering.ComplicationDrawable
import android.util.Log

import ch.belvavio.core.painter.IPainter
import ch.belvavio.core.utils.TimeManager

open class ComplicationsPainter(context: Context) : IPainter(context) {

    private val manager = WearOsComplicationsManager.getInstance(context)
    private val TAG = javaClass.simpleName

    override fun drawAmbient(canvas: Canvas) {
    }

    override fun drawActive(canvas: Canvas) {
        // The manager's ids are map entries, and each entry's value is the complication id; hidden
        // drawables are skipped and visible ones are drawn at TimeManager.currentTime.
        manager.getComplicationsIds().forEach {
            val drawable: ComplicationDrawable = manager.getDrawableFromId(it.value)
            if (drawable.isVisible) {
                drawable.draw(canvas, TimeManager.currentTime)
            }
        }
    }

    /**
     * A null colour or alpha field in the style leaves that setting of the drawable as it was;
     * only visibility is written on every call.
     */
    fun setStyle(complicationId: Int, style: ComplicationStyle) {
        val drawable = manager.getDrawableFromId(complicationId)
        drawable.setVisible(style.isVisible, true)
        style.activeIcon?.let {
            drawable.setIconColorActive(it)
        }
        style.ambientIcon?.let {
            drawable.setIconColorAmbient(it)
        }
        style.activeText?.let {
            drawable.setTextColorActive(it)
        }
        style.ambientText?.let {
            drawable.setTextColorAmbient(it)
        }
        style.activeTitle?.let {
            drawable.setTitleColorActive(it)
        }
        style.ambientTitle?.let {
            drawable.setTitleColorAmbient(it)
        }
        style.alpha?.let {
            Log.d(TAG, "Alpha applied: $it")
            // Alpha is set on the drawable returned by mutate(), and the two log lines print the
            // requested value and then the alpha the drawable reports afterwards.
            drawable.mutate().setAlpha(it)
            Log.d(TAG, "Alpha of compl: ${drawable.alpha}")
        }
    }

}
