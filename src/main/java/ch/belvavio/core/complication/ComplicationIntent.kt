package ch.belvavio.core.complication

import android.graphics.Rect

/**
 * Data class containing the information of each complication.
 * id is a unique id specific to complications.
 * configBounds define its location in its layout.
 * dataType, the types supported by the complication in its layout.
 * bounds for large complication are different and must be specified.
 */
data class ComplicationIntent(
    var id: ComplicationId = ComplicationId.NONE,
    val configBounds: Rect,
    val isLarge: Boolean = false,
    val dataType: ArrayList<Int> = if (isLarge) LargeComplicationsDataTypes else SmallComplicationsDataTypes,
    var bounds: Rect? = null
)
