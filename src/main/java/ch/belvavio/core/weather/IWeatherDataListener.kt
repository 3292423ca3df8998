/*
 * Single-method callback for notice that weather data was updated.
 */
package ch.belvavio.core.weather

interface IWeatherDataListener {
    fun onWeatherDataUpdated()
}
