/*
 * Maps a weather state and a part of the day to a drawable resource id. Night has its own icons
 * for clear and few clouds and falls back to day icons for every other state; morning, day and
 * evening all use day icons.
 */
package ch.belvavio.core.weather

import ch.belvavio.core.R
import ch.belvavio.core.weather.enums.DayPart
import ch.belvavio.core.weather.enums.WeatherState

/**
 * Returns the icon of the given weather state
 */
object WeatherIconProvider {

    fun getIcon(weatherState : WeatherState, partOfDay : DayPart) : Int {
        return when(partOfDay) {
            DayPart.Night -> getNightIcon(weatherState)
            else -> getDayIcon(weatherState)
        }
    }

    /**
     * Only these two states have night variants; every other state reuses its day icon.
     */
    private fun getNightIcon(weatherState: WeatherState) : Int {
        return when(weatherState) {
            WeatherState.FewClouds -> R.drawable.wi_few_clouds_night
            WeatherState.Clear -> R.drawable.wi_clear_night
            else -> getDayIcon(weatherState)
        }
    }

    /**
     * Clear is handled by the else branch.
     */
    private fun getDayIcon(weatherState: WeatherState) : Int {
        return when(weatherState) {
            WeatherState.FewClouds -> R.drawable.wi_few_clouds
            WeatherState.Clouds -> R.drawable.wi_clouds
            WeatherState.HeavyClouds -> R.drawable.wi_heavy_clouds
            WeatherState.Snow -> R.drawable.wi_snow
            WeatherState.LightRain -> R.drawable.wi_rain
            WeatherState.HeavyRain -> R.drawable.wi_heavy_rain
            WeatherState.Windy -> R.drawable.wi_wind
            WeatherState.Storm -> R.drawable.wi_storm
            WeatherState.Fog -> R.drawable.wi_fog
            else -> R.drawable.wi_clear
        }
    }

}
