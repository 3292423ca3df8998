package ch.belvavio.core.weather.providers.openweather.rawData

import ch.belvavio.core.weather.model.Alert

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
        // Requires non-empty hourly and daily lists; get(0) throws IndexOutOfBoundsException
        // otherwise.
        val firstHourlyStr = hourly.get(0).toString()
        val firstDailyStr = daily.get(0).toString()
        // A null alerts list prints as "null"; an empty one still throws.
        val alertsStr = alerts?.get(0).toString()

        return "latitude: $lat, longitude: $lon" +
                "\ntimezone: $timezone, timezone offset: $timezone_offset" +
                "\nCurrent weather:\n $current,\n" +
                "First hourly forecast:\n $firstHourlyStr,\n" +
                "First daily forecast:\n $firstDailyStr,\n" +
                " Alerts:\n $alertsStr"
    }
}
