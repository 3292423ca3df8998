/*
 * Defines a weather source contract. Callers set language and units, call updateWeather with
 * coordinates, and learn the outcome through the listener property.
 */
package ch.belvavio.core.weather.providers

import ch.belvavio.core.location.GeoCoordinates
import ch.belvavio.core.weather.enums.WeatherUnit
import ch.belvavio.core.weather.model.CurrentWeather
import ch.belvavio.core.weather.model.DailyWeather
import ch.belvavio.core.weather.model.HourlyWeather

interface IWeatherProvider{
    interface IWeatherProviderListener{
        /**
         * Delivers the current conditions together with the hourly and daily lists from a single
         * update.
         */
        fun onWeatherUpdated(currentWeather: CurrentWeather, hourlyWeatherList: List<HourlyWeather>, dailyWeatherList: List<DailyWeather>)
        fun onWeatherUpdateFailed()
    }

    var weatherProviderListener: IWeatherProviderListener?

    fun setLang(lang:String)
    fun setUnits(units: WeatherUnit)
    fun updateWeather(coordinates: GeoCoordinates)
    fun doOnDestroy()
}
