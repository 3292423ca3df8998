/*
 * Draws complications in active mode from the shared complications manager and can restyle a
 * single complication by id. The manager is fetched once at construction. drawActive loops over
 * its ids on each call, and setStyle changes those same drawables, so a new style shows on the
 * next drawActive.
 */
package ch.belvavio.core.complication

import android.content.Context
import android.graphics.Canvas
import android.util.Log

import ch.belvavio.core.painter.CorePainter
import ch.belvavio.core.utils.TimeManager

open class CoreComplicationsPainter(context: Context) : CorePainter(context) {

    private val manager = WearOsComplicationsManager.getInstance(context)
    private val TAG: String = javaClass.simpleName

    override fun drawActive(canvas: Canvas) {

        for (id in manager.getComplicationsIds()){
            val complication = manager.getDrawableFromId(id.value)

            // This skips complications hidden by setStyle with isVisible false.
            if (complication.isVisible)
                complication.draw(canvas, TimeManager.currentTime)
        }
    }

    fun setStyle(complicationId: Int, style: ComplicationStyle){

        val complication = manager.getDrawableFromId(complicationId)

        // Visibility is always applied, so a default style makes a hidden complication visible
        // again.
        complication.setVisible(style.isVisible, true)

        if (style.activeIcon != null)
            complication.setIconColorActive(style.activeIcon!!)

        if (style.ambientIcon != null)
            complication.setIconColorAmbient(style.ambientIcon!!)

        if (style.activeText != null)
            complication.setTextColorActive(style.activeText!!)

        if (style.ambientText != null)
            complication.setTextColorAmbient(style.ambientText!!)

        if (style.activeTitle != null)
            complication.setTitleColorActive(style.activeTitle!!)

        if (style.ambientTitle != null)
            complication.setTitleColorAmbient(style.ambientTitle!!)

        if (style.alpha != null){
            val alpha = style.alpha!!

            Log.d(TAG, "Alpha applied: $alpha")
            // mutate() comes before the alpha change so that drawables sharing the same constant
            // state do not change too.
            complication.mutate().alpha = alpha

             Log.d(TAG, "Alpha of compl: ${complication.alpha}")
        }
    }

    override fun drawAmbient(canvas: Canvas) {
        // Complications are not drawn in ambient mode
    }
}
