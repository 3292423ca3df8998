package ch.belvavio.core.weather.model

/**
 * Text attached to each HourlyWeather as details; icon is a code, not an image.
 */
data class WeatherDetails(
    val main: String,           //clear, clouds, rain, etc
    val description: String,    //short description
    val icon: String            // A weather icon code
)
