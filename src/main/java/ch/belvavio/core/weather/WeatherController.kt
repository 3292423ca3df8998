/*
 * Keeps stored weather in sync with an OpenWeatherMap provider and tells subscribers when new data
 * arrives. The provider is built from an API key resource and the saved unit, and this controller
 * registers itself as its listener. A request marks sync as in progress and passes the current
 * coordinates to the provider. On success the flag is cleared, current, hourly and daily data are
 * saved to preferences, and the bell that subscribers listen on rings; on failure only the flag is
 * cleared.
 */
package ch.belvavio.core.weather

import android.content.Context
import android.util.Log
import ch.belvavio.core.R
import ch.belvavio.core.dataflow.Bell
import ch.belvavio.core.location.LocationController
import ch.belvavio.core.utils.CorePreferenceHelper
import ch.belvavio.core.utils.SingletonHolder
import ch.belvavio.core.weather.model.CurrentWeather
import ch.belvavio.core.weather.model.DailyWeather
import ch.belvavio.core.weather.model.HourlyWeather
import ch.belvavio.core.weather.providers.IWeatherProvider
import ch.belvavio.core.weather.providers.OpenWeatherMapProvider

/**
 * This class is used to synchronize weather information.
 */
class WeatherController private constructor(private val context: Context) : IWeatherProvider.IWeatherProviderListener {

    private val TAG : String = javaClass.simpleName

    private val bell = Bell(TAG)

    private val owmProvider : OpenWeatherMapProvider = run {
        val apiKey = context.getString(R.string.openweathermap_api_key)
        OpenWeatherMapProvider(apiKey).apply {
            setUnits(CorePreferenceHelper.getWeatherUnit(context))
        }
    }.apply {
        // The qualified this is needed because inside apply, plain this is the provider, and the
        // provider's callbacks must reach this controller.
        weatherProviderListener = this@WeatherController
    }

    /**
     * Subscribe for the weather information update
     *
     * @param tag The name of the subscriber; logged when not empty.
     */
    fun subscribe(tag : String = "", function: () -> Unit) {
        if (tag.isNotEmpty()) {
            Log.d(TAG, "$tag has subscribed")
        }
        bell.listen(function, tag)
    }

    /**
     * Pushes the re-read unit to the provider, then refetches so that the saved data uses the new
     * unit.
     */
    fun onWeatherSettingsUpdated() {
        val weatherUnit = CorePreferenceHelper.getWeatherUnit(context)
        owmProvider.apply {
            setUnits(weatherUnit)
        }
        requestWeatherUpdate()
    }

    fun requestWeatherUpdate(message: String? = null) {
        if (message != null) {
            Log.d(TAG, message)
        }
        // Set before the request; each provider callback below clears it.
        CorePreferenceHelper.setIsSyncInProgress(context, true)
        owmProvider.updateWeather(LocationController.getInstance(context).getGeoCoordinates())
    }

    override fun onWeatherUpdated(
            currentWeather: CurrentWeather,
            hourlyWeatherList: List<HourlyWeather>,
            dailyWeatherList: List<DailyWeather>
    ) {
        Log.d(TAG, "New weather data received")
        CorePreferenceHelper.setIsSyncInProgress(context, false)
        // Data is saved before the bell rings, so subscribers that read preferences see the new
        // values.
        CorePreferenceHelper.apply {
            saveCurrentWeather(context, currentWeather)
            saveHourlyWeather(context, hourlyWeatherList)
            saveDailyWeather(context, dailyWeatherList)
        }
        // Notify that weather has been updated
        bell.ring()
    }

    /**
     * The stored weather is kept and subscribers are not notified.
     */
    override fun onWeatherUpdateFailed() {
        CorePreferenceHelper.setIsSyncInProgress(context, false)
    }

    companion object : SingletonHolder<WeatherController, Context>(::WeatherController)
}
