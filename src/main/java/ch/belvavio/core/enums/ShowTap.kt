/*
 * Stores an on or off choice as 1 or 2 with localized labels. A Boolean extension gives the same
 * labels without going through the enum.
 */
package ch.belvavio.core.enums

import android.content.Context
import ch.belvavio.core.R

enum class ShowTap (val value : Int) {
    On (1),
    Off (2);

    fun toString(context: Context) : String {
        return when(this) {
            On -> context.getString(R.string.on)
            Off -> context.getString(R.string.off)
        }
    }
    companion object{
        fun fromInt(value: Int): ShowTap = values().first { it.value == value }

    }
}

/**
 * true yields the same string as On, and false the same as Off.
 */
fun Boolean.toShowTapString (context: Context) : String {
    return when(this) {
        true -> context.getString(R.string.on)
        false -> context.getString(R.string.off)
    }
}
