/*
 * Stores each distance unit as 1 or 2 and resolves a localized label through a Context. fromInt
 * throws NoSuchElementException for any other integer.
 */
package ch.belvavio.core.enums

import android.content.Context
import ch.belvavio.core.R

enum class DistanceUnit(val value : Int) {
    Kilometers (1),
    Miles (2);

    fun toString(context: Context): String {
        return when(this) {
            Kilometers -> context.getString(R.string.distance_kilometer)
            Miles -> context.getString(R.string.distance_mile)
        }
    }

    companion object {
        fun fromInt(value: Int): DistanceUnit = values().first { it.value == value }
    }
}
