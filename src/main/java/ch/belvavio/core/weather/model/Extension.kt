/*
 * Converts raw OpenWeather response objects into the app's weather models, and current conditions
 * into the hourly model. Each raw converter turns epoch fields into Date through DateHelper and
 * reads only the first weather entry, which supplies both the WeatherState (via the condition-id
 * mapping) and the WeatherDetails. The other numeric fields are copied one to one under the
 * model's names.
 */
package ch.belvavio.core.weather.model

import ch.belvavio.core.utils.DateHelper
import ch.belvavio.core.weather.enums.WeatherState
import ch.belvavio.core.weather.providers.openweather.rawData.CurrentRaw
import ch.belvavio.core.weather.providers.openweather.rawData.CurrentWeatherDetailsRaw
import ch.belvavio.core.weather.providers.openweather.rawData.DailyRaw
import ch.belvavio.core.weather.providers.openweather.rawData.HourlyRaw

/**
 * Requires a non-empty weather list, since both state and details come from index 0; any further
 * entries are ignored.
 */
fun CurrentRaw.toCurrentWeather() : CurrentWeather{
    return CurrentWeather(
        date = DateHelper.longToDate(dt),
        state = weather[0].id.getWeatherStateFromId(),
        sunrise = DateHelper.longToDate(sunrise),
        sunset = DateHelper.longToDate(sunset),
        temp = temp,
        feelsLike = feels_like,
        pressure = pressure,
        humidity = humidity,
        dew_point = dew_point,
        uvi = uvi,
        clouds = clouds,
        visibility = visibility,
        windSpeed = wind_speed,
        windDeg = wind_deg,
        windGust = wind_gust,
        details = weather[0].toDetails(),
        rain = rain,
        snow = snow,
    )
}

/**
 * Same first-entry rule as the current conversion; probability of precipitation and both sun times
 * are carried over, while the model has no visibility or gust field.
 */
fun DailyRaw.toDailyWeather() : DailyWeather {
    return DailyWeather(
        date = DateHelper.longToDate(dt),
        state = weather[0].id.getWeatherStateFromId(),
        sunrise = DateHelper.longToDate(sunrise),
        sunset = DateHelper.longToDate(sunset),
        temp = temp,
        feels_like = feels_like,
        pressure = pressure,
        humidity = humidity,
        dew_point = dew_point,
        wind_speed = wind_speed,
        wind_deg = wind_deg,
        details = weather[0].toDetails(),
        clouds = clouds,
        pop = pop,
        uvi = uvi,
        rain = rain,
        snow = snow
    )
}

/**
 * Hourly data has no sun times, so only dt becomes a Date; other fields copy directly, with the
 * first weather entry again giving state and details.
 */
fun HourlyRaw.toHourlyWeather() : HourlyWeather{
    return HourlyWeather(
        date = DateHelper.longToDate(dt),
        state = weather[0].id.getWeatherStateFromId(),
        temp = temp,
        feels_like = feels_like,
        pressure = pressure,
        humidity = humidity,
        dew_point = dew_point,
        uvi = uvi,
        clouds = clouds,
        visibility = visibility,
        wind_speed = wind_speed,
        wind_deg = wind_deg,
        details = weather[0].toDetails(),
        pop = pop,
        rain = rain,
        snow = snow
    )
}

/**
 * Copies the three text fields unchanged, so the icon code stays as the provider sent it.
 */
fun CurrentWeatherDetailsRaw.toDetails() : WeatherDetails {
    return WeatherDetails(
        main = main,
        description = description,
        icon = icon
    )
}

// Maps an OpenWeather condition id to a WeatherState; unmatched ids count as clear
private fun Int.getWeatherStateFromId() : WeatherState {
    // Branches are tried top to bottom, so ranges must stay disjoint; ids 505 to 510 match no
    // branch and end up Clear, and so does any id below 200 or above 899.
    return when (this) {
        in 200..299 -> WeatherState.Storm
        in 300..399 -> WeatherState.LightRain
        in 500..504 -> WeatherState.LightRain
        // Listed on its own because it sits between the 500..504 and 512..599 ranges and maps to
        // Snow rather than rain.
        511 -> WeatherState.Snow
        in 512..599 -> WeatherState.HeavyRain
        in 600..699 -> WeatherState.Snow
        in 700..799 -> WeatherState.Fog
        in 800..899 -> when (this) {
            800 -> WeatherState.Clear
            801 -> WeatherState.FewClouds
            802 -> WeatherState.Clouds
            803 -> WeatherState.HeavyClouds
            // 803 and 804 share one state; ids 805 to 899 fall to the inner else and give Clear.
            804 -> WeatherState.HeavyClouds
            else -> WeatherState.Clear
        }
        else -> WeatherState.Clear
    }
}

/**
 * Lets current conditions be shown as an hourly entry; pop is fixed at 0f because CurrentWeather
 * has no precipitation probability, and gust, sunrise and sunset are dropped.
 */
fun CurrentWeather.toHourlyWeather() : HourlyWeather {
    return HourlyWeather(
        date = date,
        state = state,
        temp = temp,
        feels_like = feelsLike,
        pressure = pressure,
        humidity = humidity,
        dew_point = dew_point,
        uvi = uvi,
        clouds = clouds,
        visibility = visibility,
        wind_speed = windSpeed,
        wind_deg = windDeg,
        details = details,
        pop = 0f,
        rain = rain,
        snow = snow
    )
}
