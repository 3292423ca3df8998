package ch.belvavio.core.weather.providers.openweather.rawData

import ch.belvavio.core.weather.model.CurrentWeatherRain
import ch.belvavio.core.weather.model.CurrentWeatherSnow

// Current weather
data class CurrentRaw(
    val dt      : Long,
    val sunrise : Long,
    val sunset  : Long,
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
    val wind_gust  : Float,
    val weather   : List<CurrentWeatherDetailsRaw>,
    val rain : CurrentWeatherRain?,
    val snow : CurrentWeatherSnow?
)
