/*
 * Four parts of the day, used to choose day or night icons.
 */
package ch.belvavio.core.weather.enums

enum class DayPart {
    Morning,
    Day,
    Evening,
    Night
}
