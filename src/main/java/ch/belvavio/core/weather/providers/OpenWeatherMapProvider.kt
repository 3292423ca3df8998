/*
 * Adapts an OpenWeatherMap one-call request to the provider contract. updateWeather clears
 * DayPartManager, asks the helper for data at the coordinates, converts the raw current, hourly
 * and daily parts into model objects, registers each day's sunrise and sunset, then passes
 * everything to the listener. Failures are logged and reported without the exception.
 */
package ch.belvavio.core.weather.providers

import android.util.Log

import ch.belvavio.core.location.GeoCoordinates
import ch.belvavio.core.weather.DayPartManager
import ch.belvavio.core.weather.enums.WeatherUnit
import ch.belvavio.core.weather.model.Units
import ch.belvavio.core.weather.model.toCurrentWeather
import ch.belvavio.core.weather.model.toDailyWeather
import ch.belvavio.core.weather.model.toHourlyWeather
import ch.belvavio.core.weather.providers.openweather.OpenWeatherMapHelper
import ch.belvavio.core.weather.providers.openweather.callbacks.OWMRawDataListener
import ch.belvavio.core.weather.providers.openweather.rawData.OneCallRaw

class OpenWeatherMapProvider(apiKey: String) : IWeatherProvider {
    private val TAG = OpenWeatherMapProvider::class.java.simpleName
    private val openWeatherMapHelper = OpenWeatherMapHelper(apiKey)

    override var weatherProviderListener: IWeatherProvider.IWeatherProviderListener? = null

    override fun setLang(lang: String) {
    }

    override fun setUnits(units: WeatherUnit) {
        // Imperial maps to the helper's imperial setting; every other unit falls back to metric.
        when(units){
            WeatherUnit.Imperial -> { openWeatherMapHelper.setUnits(Units.IMPERIAL) }
            else -> {
                openWeatherMapHelper.setUnits(Units.METRIC)
            }
        }
    }

    override fun updateWeather(coordinates: GeoCoordinates){
        // The reset runs before the request is sent, so day data from an earlier update is dropped
        // even if this request fails.
        DayPartManager.reset()

        openWeatherMapHelper.getOneCallByGeoCoordinates(coordinates, object : OWMRawDataListener {
            override fun onSuccess(rawData: OneCallRaw) {
                Log.d(TAG, "New weather data received")

                val currentWeather = rawData.current.toCurrentWeather()
                val hourly = rawData.hourly.map { it.toHourlyWeather() }
                val daily = rawData.daily.map { it.toDailyWeather() }

                // Registration happens before the listener call, so listeners find DayPartManager
                // already holding every day of this response.
                daily.forEach { DayPartManager.addDayNightData(it.sunrise, it.sunset)  }

                weatherProviderListener?.onWeatherUpdated(currentWeather, hourly, daily)
            }

            override fun onFailure(throwable: Throwable) {
                Log.i(TAG, "OWM request failed: ${throwable.localizedMessage}")
                // Only the fact of failure is reported; the throwable stays here.
                weatherProviderListener?.onWeatherUpdateFailed()
            }
        })
    }

    override fun doOnDestroy() {
        //nothing
    }
}
