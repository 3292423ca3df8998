/*
 * Maps stored unit codes to units; fromInt throws on unknown codes.
 */
package ch.belvavio.core.weather.enums

enum class WeatherUnit(val value: Int) {
    Metric(1),
    Imperial(2);

    companion object {
        fun fromInt(value: Int) = values().first { it.value == value }
    }
}
