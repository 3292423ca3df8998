/*
 * Holds one day of forecast data as a plain value type, with sunrise and sunset as dates, day
 * temperatures grouped in DailyTemp, optional rain and snow volumes, and a readable multi-line
 * dump for logging.
 */
package ch.belvavio.core.weather.model

import ch.belvavio.core.weather.enums.WeatherState

import java.util.Date

data class DailyWeather(
    val date: Date,
    val state: WeatherState,
    val sunrise: Date,
    val sunset: Date,

    val temp: DailyTemp,
    val feels_like: DailyTemp,
    val pressure: Int,
    val humidity: Int,
    val dew_point: Float,

    val wind_speed: Float,
    val wind_deg: Int,

    val details: WeatherDetails,

    /**
     * Cloudiness
     */
    val clouds: Int,
    /**
     * Probability of precipitation
     */
    val pop: Float,
    /**
     * UV index
     */
    val uvi: Float,
    /**
     * Rain volume
     */
    val rain: Float?,
    /**
     * Snow volume
     */
    val snow: Float?
){
    /**
     * Builds the text by concatenating labelled fields line by line; absent rain or snow values
     * print as "null", and the precipitation part runs straight into the rain label with no
     * separator.
     */
    override fun toString(): String {
        return "time: $date,\n" +
                "sunrise: $sunrise, sunset: $sunset,\n" +
                "temperature: $temp, feels like $feels_like,\n" +
                "pressure: $pressure, humidity: $humidity, dew point: $dew_point, uv index: $uvi,\n" +
                "clouds: $clouds,\n" +
                "wind speed: $wind_speed, wind degree: $wind_deg,\n" +
                "Details: $details,\n" +
                "Proba of precipitation: $pop," +
                "rain: $rain, snow: $snow"
    }
}
