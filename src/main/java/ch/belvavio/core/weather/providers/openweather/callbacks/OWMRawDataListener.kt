package ch.belvavio.core.weather.providers.openweather.callbacks

import ch.belvavio.core.weather.providers.openweather.rawData.OneCallRaw

/**
 * Answers of OpenWeatherMapHelper, on the main thread.
 */
interface OWMRawDataListener {
    fun onSuccess(rawData: OneCallRaw)

    fun onFailure(throwable: Throwable)
}
