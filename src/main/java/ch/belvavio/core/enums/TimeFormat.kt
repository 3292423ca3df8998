/*
 * Each constant stores 12 or 24, and fromInt throws for any other integer.
 */
package ch.belvavio.core.enums

enum class TimeFormat (val value : Int) {
    Format12(12),
    Format24(24);

    companion object{
        fun fromInt(value: Int): TimeFormat = values().first { it.value == value }
    }
}
