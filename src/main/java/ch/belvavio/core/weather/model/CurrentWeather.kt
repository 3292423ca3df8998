/*
 * Bundles one snapshot of current conditions, with nested details and optional rain and snow
 * readings, and formats them all as labelled text lines.
 */
package ch.belvavio.core.weather.model

import ch.belvavio.core.weather.enums.WeatherState
import java.util.Date

data class CurrentWeather(
    val date: Date,
    val state: WeatherState,
    val sunrise: Date,
    val sunset: Date,
    val temp: Float,
    val feelsLike: Float,
    val pressure: Int,
    val humidity: Int,
    val dew_point: Float,
    val uvi: Float,
    val clouds: Int,
    val visibility: Int,
    val windSpeed: Float,
    val windDeg: Int,
    val windGust: Float,
    val details: WeatherDetails,
    val rain: CurrentWeatherRain?,
    val snow: CurrentWeatherSnow?
) {
    /**
     * rain and snow may be null, and then print as the text null; details, rain and snow print
     * through their own toString.
     */
    override fun toString(): String {
        return "time: $date,\nsunrise: $sunrise, sunset: $sunset," +
                "\ntemperature: $temp, feels like $feelsLike," +
                "\npressure: $pressure, humidity: $humidity, dew point: $dew_point, uv index: $uvi," +
                "\nclouds: $clouds, visibility: $visibility" +
                "\nwind speed: $windSpeed, wind degree: $windDeg, wind gust: $windGust" +
                ",\nDetails: $details,\nrain: $rain, snow: $snow"
    }
}
