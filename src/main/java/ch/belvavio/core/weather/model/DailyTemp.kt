/*
 * Holds one day's temperatures at several times of day, plus min and max, and prints min and max
 * first.
 */
package ch.belvavio.core.weather.model

data class DailyTemp(
    val day: Float,
    val min: Float,
    val max: Float,
    val night: Float,
    val eve: Float,
    val morn: Float
) {
    override fun toString(): String {
        return "Min: $min, Max: $max,\n Day: $day, Night: $night, Eve: $eve, Morning: $morn"
    }
}
