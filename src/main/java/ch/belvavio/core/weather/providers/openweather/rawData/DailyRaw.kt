package ch.belvavio.core.weather.providers.openweather.rawData

import ch.belvavio.core.weather.model.DailyTemp

// Daily forecast
data class DailyRaw(
    val dt      : Long,
    val sunrise : Long,
    val sunset  : Long,
    val temp    : DailyTemp,
    val feels_like : DailyTemp,
    val pressure : Int,
    val humidity : Int,
    val dew_point : Float,
    val wind_speed : Float,
    val wind_deg   : Int,
    val weather   : List<CurrentWeatherDetailsRaw>,
    val clouds    : Int,
    val pop     :  Float, // Probability of precipitation
    val uvi       : Float,
    val rain : Float?,  // Rain volume, mm
    val snow : Float?   // Snow volume, mm
)
