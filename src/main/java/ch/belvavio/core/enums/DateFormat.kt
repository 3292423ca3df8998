/*
 * Pairs each date order with a stored integer, and toString returns its date pattern, so
 * MonthFirst gives MM.dd.yy. fromInt throws for unknown integers.
 */
package ch.belvavio.core.enums

enum class DateFormat (val value : Int) {
    DayFirst (1),
    MonthFirst (2);

    override fun toString(): String {
        return when(this) {
            DayFirst -> "dd.MM.yy"
            MonthFirst -> "MM.dd.yy"
        }
    }

    companion object{
        fun fromInt(value: Int): DateFormat = values().first { it.value == value }
    }
}
