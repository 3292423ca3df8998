package ch.belvavio.core.weather.providers.openweather.rawData

import ch.belvavio.core.weather.model.CurrentWeatherRain
import ch.belvavio.core.weather.model.CurrentWeatherSnow

// Hourly forecast
data class HourlyRaw(
    val dt      : Long,
    val temp    : Float,
    val feels_like : Float,
    val pressure : Int,
    val humidity : Int,
    val dew_point : Float,
    val uvi       : Float,
    val clouds    : Int,
    val visibility : Int,
    val wind_speed : Float,
    val wind_deg   : Int,
    val weather   : List<CurrentWeatherDetailsRaw>,
    val pop     :  Float, // Probability of precipitation
    val rain : CurrentWeatherRain,
    val snow : CurrentWeatherSnow
)
