/*
 * Registers four corner complication slots with the shared WearOsComplicationsManager and places
 * their drawables on a ring around the dial centre. initiateComplications reads the layout mode,
 * registers the slots with configuration bounds, then calls updateComplicationsLocation to set the
 * drawable bounds for that mode, and last passes the ids to the engine as active.
 * updateComplicationsLocation works only on ids the manager already holds, so it must follow
 * initiateComplications. Every rectangle comes from getComplicationLocationBounds: an 80-unit
 * square at the centre, moved 180 units outward by translateRectangle, both sizes scaled by
 * Scale.scaleFactor.
 */
package ch.belvavio.toggle.config.complication

import android.content.Context
import android.graphics.Rect
import android.support.wearable.complications.ComplicationData

import ch.belvavio.core.complication.ComplicationId
import ch.belvavio.core.complication.ComplicationIntent
import ch.belvavio.core.complication.ComplicationsLayout
import ch.belvavio.core.complication.WearOsComplicationsManager
import ch.belvavio.core.painter.Scale
import ch.belvavio.toggle.MyWatchFace
import ch.belvavio.toggle.R
import ch.belvavio.toggle.config.PreferencesManagerCustom

import kotlin.math.cos
import kotlin.math.sin

object ComplicationUtility {

    private val TAG = this::class.java.simpleName

    fun initiateComplications(context: Context, engine: MyWatchFace.Engine){


        // Same rule as PreferencesManagerCustom.getCurrentMode: a missing value defaults to
        // "vertical", and any other text means horizontal.
        val isModeHorizontal = PreferencesManagerCustom.getValue(context,context.getString(R.string.key_time_showing_mode),"vertical").lowercase() != "vertical"
        // supported complication data type ids
        val complicationsTypes = arrayListOf(
            ComplicationData.TYPE_ICON,
            ComplicationData.TYPE_RANGED_VALUE,
            ComplicationData.TYPE_SHORT_TEXT,
            ComplicationData.TYPE_SMALL_IMAGE)
        // The configuration bounds pass isConfig true, which makes angleChange 0. The corners then
        // sit at exactly 45°, 135°, 225° and 315°, and the horizontal flag has no effect on them.
        WearOsComplicationsManager.getInstance(context).initializeComplications(
            arrayListOf(
                ComplicationsLayout(
                    intents = arrayListOf(
                        ComplicationIntent(
                            id = ComplicationId.TOP_RIGHT,
                            configBounds = getComplicationLocationBounds(
                                ComplicationId.TOP_RIGHT,
                                true,
                                true
                            ),
                            dataType = complicationsTypes
                        ),
                        ComplicationIntent(
                            id = ComplicationId.BOTTOM_RIGHT,
                            configBounds = getComplicationLocationBounds(
                                ComplicationId.BOTTOM_RIGHT,
                                true,
                                true
                            ),
                            dataType = complicationsTypes
                        ),
                        ComplicationIntent(
                            id = ComplicationId.TOP_LEFT,
                            configBounds = getComplicationLocationBounds(
                                ComplicationId.TOP_LEFT,
                                true,
                                true
                            ),
                            dataType = complicationsTypes
                        ),
                        ComplicationIntent(
                            id = ComplicationId.BOTTOM_LEFT,
                            configBounds = getComplicationLocationBounds(
                                ComplicationId.BOTTOM_LEFT,
                                true,
                                true
                            ),
                            dataType = complicationsTypes
                        )
                    )
                )
            )
        )
        // Runs after registration because it iterates the ids the manager now holds and changes
        // their drawables' bounds.
        updateComplicationsLocation(context,isModeHorizontal)
        engine.setActiveComplications(
            ComplicationId.TOP_RIGHT.value,
            ComplicationId.BOTTOM_LEFT.value,
            ComplicationId.TOP_LEFT.value,
            ComplicationId.BOTTOM_RIGHT.value
        )
    }

    fun updateComplicationsLocation(context: Context, isHorizontal: Boolean) {
        val manager = WearOsComplicationsManager.getInstance(context)
        manager.getComplicationsIds().forEach {
            // The drawable's bounds are replaced in place, so it draws at the new position from
            // the next frame on.
            manager.getDrawableFromId(it.value).bounds = getComplicationLocationBounds(it, isHorizontal)
        }
    }

    /**
     * Only the four corner ids get a position. Any other id gets an empty Rect at the origin.
     */
    private fun getComplicationLocationBounds(
        id: ComplicationId,
        horizontal: Boolean,
        isConfig: Boolean = false
    ): Rect {
        // With scaleFactor 1 the square is 80 wide, so it spans the centre ±40. The corners are
        // truncated to Int.
        val size = 80 * Scale.scaleFactor
        // The 15° shift applies only when drawing, not in the configuration bounds.
        val angleChange = if(isConfig) 0F else 15F
        val centeredSquare = Rect(
            (Scale.centerX - size / 2).toInt(), (Scale.centerY - size / 2).toInt(),
            (Scale.centerX + size / 2).toInt(), (Scale.centerY + size / 2).toInt()
        )
        // The horizontal flag decides which way each slot turns. In horizontal mode the corners
        // move to 60°, 120°, 240° and 300°, closer to the vertical axis, so the top pair and the
        // bottom pair spread apart. In vertical mode they move to 30°, 150°, 210° and 330°, closer
        // to the horizontal axis.
        val rectangle= if(horizontal) when (id) {
            //top right
            ComplicationId.TOP_RIGHT -> translateRectangle(centeredSquare, 45F+angleChange)
            //top left
            ComplicationId.TOP_LEFT -> translateRectangle(centeredSquare, 135F-angleChange)
            //bottom left
            ComplicationId.BOTTOM_LEFT -> translateRectangle(centeredSquare, 225F+angleChange)
            //bottom right
            ComplicationId.BOTTOM_RIGHT -> translateRectangle(centeredSquare, 315F-angleChange)
            else -> Rect()
        } else when (id) {
            //top right
            ComplicationId.TOP_RIGHT -> translateRectangle(centeredSquare, 45F-angleChange)
            //top left
            ComplicationId.TOP_LEFT -> translateRectangle(centeredSquare, 135F+angleChange)
            //bottom left
            ComplicationId.BOTTOM_LEFT -> translateRectangle(centeredSquare, 225F-angleChange)
            //bottom right
            ComplicationId.BOTTOM_RIGHT -> translateRectangle(centeredSquare, 315F+angleChange)
            else -> Rect()
        }
        return rectangle
    }

    private fun translateRectangle(rect: Rect, angleInDegrees: Float): Rect {
        // The square's centre ends up this far from the dial centre. For example, 180 units with
        // scaleFactor 1.
        val radius = 180 * Scale.scaleFactor

        // toInt truncates toward zero. For example, with scaleFactor 1 at 45° both offsets are 180
        // × 0.7071 = 127.28, giving 127. At 135° the horizontal offset is -127. Screen y grows
        // downward, so the vertical offset is subtracted: angles below 180° lie above the centre.
        val horizontalTranslation = (radius * cos(Math.toRadians(angleInDegrees.toDouble()))).toInt()
        val verticalTranslation = (radius * sin(Math.toRadians(angleInDegrees.toDouble()))).toInt()
        // The same offset is added to both sides, so the rectangle keeps its width and height and
        // only moves.
        return Rect(rect.left + horizontalTranslation, rect.top - verticalTranslation, rect.right + horizontalTranslation, rect.bottom - verticalTranslation)
    }




}
