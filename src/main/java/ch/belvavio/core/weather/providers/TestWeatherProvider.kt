/*
 * Supplies fixed sample data for UI testing in place of a real weather source. updateWeather
 * ignores the coordinates and rebuilds five days of sunrise and sunset times, registering them
 * with DayPartManager; no listener method is called. Sample temperatures, states and the current
 * location are kept as fields.
 */
package ch.belvavio.core.weather.providers

import ch.belvavio.core.location.GeoCoordinates
import ch.belvavio.core.utils.TimeManager
import ch.belvavio.core.weather.DayPartManager
import ch.belvavio.core.weather.enums.WeatherState
import ch.belvavio.core.weather.enums.WeatherUnit

import java.util.Calendar
import java.util.Date

/**
 * Use this weather provider for testing ui
 */
class TestWeatherProvider : IWeatherProvider {
    private val TAG = TestWeatherProvider::class.java.simpleName
    override var weatherProviderListener: IWeatherProvider.IWeatherProviderListener? = null

    override fun setLang(lang: String) {}
    override fun setUnits(units: WeatherUnit) {}
    val hourlyTempList = arrayListOf(12f, 25.3f, 23.2f, 20.1f)
    private val hourlyWeatherStatesList = arrayListOf(WeatherState.Clear)
    private val dailyMinTempList = arrayListOf(-23f, -23.2f, -20f, -19.4f, -23f)
    private val dailyMaxTempList = arrayListOf(-3f, -4f, 2f, 3f, 4f)
    private val dailyTempList = arrayListOf(-3f, -4f, 2f, 3f, 4f)

    private val dailyWeatherStatesList = arrayListOf(WeatherState.Clear,WeatherState.Clear,WeatherState.Clear,WeatherState.Clear,WeatherState.Clear)



    /**
     * Read once when the provider is created; buildSunriseSunsetList reads TimeManager.currentTime
     * again on every call.
     */
    val now = TimeManager.currentTime
    private val cal = Calendar.getInstance()

    private val sunriseSunsetList = ArrayList<Pair<Date, Date>>()

    override fun updateWeather(coordinates: GeoCoordinates){
        buildSunriseSunsetList()
    }

    private var currentTemperature: Float = 23.3f
    private var currentState: WeatherState = WeatherState.Clear
    private var currentLocation:String = "Barcelona"

    /**
     * Moves currentState one step along Clear, FewClouds, Clouds, HeavyClouds, Storm, LightRain,
     * HeavyRain, Snow, Fog; Fog and any other state wrap back to Clear.
     */
    private fun getNextWeatherState() {
        currentState = when(currentState) {
            WeatherState.Clear -> WeatherState.FewClouds
            WeatherState.FewClouds -> WeatherState.Clouds
            WeatherState.Clouds -> WeatherState.HeavyClouds
            WeatherState.HeavyClouds -> WeatherState.Storm
            WeatherState.Storm -> WeatherState.LightRain
            WeatherState.LightRain -> WeatherState.HeavyRain
            WeatherState.HeavyRain -> WeatherState.Snow
            WeatherState.Snow -> WeatherState.Fog
            else -> {WeatherState.Clear}
        }
    }

    private fun buildSunriseSunsetList() {
        val calendar = Calendar.getInstance()
        calendar.time = Date(TimeManager.currentTime)

        // Reset first so only these five days remain registered, here and in DayPartManager.
        sunriseSunsetList.clear()
        DayPartManager.reset()

        // Only hour and minute are set, so seconds and milliseconds carry over from the current
        // time. Starting at 14:05:37 today gives 06:23:37 to 18:12:37 for today, and the same
        // times on the four following days.
        for(day in 1..5){
            calendar.set(Calendar.HOUR_OF_DAY, 6)
            calendar.set(Calendar.MINUTE, 23)
            val sunrise = calendar.time
            calendar.set(Calendar.HOUR_OF_DAY, 18)
            calendar.set(Calendar.MINUTE, 12)
            val sunset = calendar.time

            sunriseSunsetList += Pair(sunrise, sunset)

            DayPartManager.addDayNightData(sunrise, sunset)

            // Calendar.add rolls over month and year ends, so the five days stay consecutive.
            calendar.add(Calendar.DAY_OF_YEAR, 1)
        }
    }

    override fun doOnDestroy() {

    }
}
