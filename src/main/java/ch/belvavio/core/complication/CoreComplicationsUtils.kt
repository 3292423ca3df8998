/*
 * Sorts ComplicationData types into a small set and a large set; TYPE_ICON is in both, so icon
 * data fits either.
 */
package ch.belvavio.core.complication

import android.support.wearable.complications.ComplicationData

val SmallComplicationsDataTypes = arrayListOf(
    ComplicationData.TYPE_ICON,
    ComplicationData.TYPE_RANGED_VALUE,
    ComplicationData.TYPE_SHORT_TEXT,
    ComplicationData.TYPE_SMALL_IMAGE)

val LargeComplicationsDataTypes = arrayListOf(
    ComplicationData.TYPE_LARGE_IMAGE,
    ComplicationData.TYPE_LONG_TEXT,
    ComplicationData.TYPE_ICON
)
