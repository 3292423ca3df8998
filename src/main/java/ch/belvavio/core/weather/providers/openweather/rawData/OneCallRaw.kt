/*
 * Holds one parsed one-call weather response (coordinates, timezone, current conditions, hourly
 * and daily forecasts, optional alerts) and renders it as a short multi-line summary.
 */
package ch.belvavio.core.weather.providers.openweather.rawData

import ch.belvavio.core.weather.model.Alert

/**
 * Only alerts is nullable and read-only; the other properties can be reassigned after
 * construction.
 */
data class OneCallRaw(
    var lat: Float,
    var lon: Float,
    var timezone: String,
    var timezone_offset: Int,
    var current: CurrentRaw,
    var hourly: List<HourlyRaw>,
    var daily: List<DailyRaw>,
    val alerts: List<Alert>?
) {
    override fun toString(): String {
        // An empty or null list prints its first entry as "null".
        val firstHourlyStr = hourly.firstOrNull().toString()
        val firstDailyStr = daily.firstOrNull().toString()
        val alertsStr = alerts?.firstOrNull().toString()

        // Each list shows just its first entry, so the summary's length does not grow with the
        // number of forecasts.
        return "latitude: $lat, longitude: $lon" +
                "\ntimezone: $timezone, timezone offset: $timezone_offset" +
                "\nCurrent weather:\n $current,\n" +
                "First hourly forecast:\n $firstHourlyStr,\n" +
                "First daily forecast:\n $firstDailyStr,\n" +
                " Alerts:\n $alertsStr"
    }
}
