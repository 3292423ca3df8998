package ch.belvavio.core.weather.model

import ch.belvavio.core.weather.enums.WeatherState

import java.util.Date

/**
 * Hourly weather data
 */
data class HourlyWeather(
    val date: Date,                 // The date of the forecasted weather
    val state: WeatherState,        // A weather state code - used for icons
    val temp: Float,                // Forecasted temperature
    val feels_like: Float,          // Forecasted feels like
    val pressure: Int,              // atmospheric pressure on the sea level, hPa
    val humidity: Int,              // Forecasted humidity, %
    val dew_point: Float,           // Forecasted dew point
    val uvi: Float,                // Forecasted UV index
    val clouds: Int,                // Forecasted Cloudiness, %
    val visibility: Int,            // Forecasted Visibility, m
    val wind_speed: Float,          // Forecasted Wind speed
    val wind_deg: Int,              // Forecasted Wind direction, degrees, meteorological
    val details: WeatherDetails,    // Weather details
    val pop: Float,                // Forecasted Probability of precipitation
    val rain: CurrentWeatherRain?,
    val snow: CurrentWeatherSnow?
) {
    /**
     * Multi-line summary for logs. state is not included, and a null rain or snow prints as
     * "null".
     */
    override fun toString(): String {
        return "time: $date,\ntemperature: $temp, feels like $feels_like,\npressure: $pressure" +
                ", humidity: $humidity, dew point: $dew_point, uv index: $uvi,\nclouds: " +
                "$clouds, visibility: $visibility\nwind speed: $wind_speed, wind degree: $wind_deg" +
                ",\nDetails: $details,\nProba of precipitation: $pop,rain: $rain, snow: $snow"
    }
}
