/*
 * Holds one rain amount that Gson fills from the JSON key 1h.
 */
package ch.belvavio.core.weather.model

import com.google.gson.annotations.SerializedName

data class CurrentWeatherRain(
    @SerializedName("1h") var one_hour_rain: Float
)
