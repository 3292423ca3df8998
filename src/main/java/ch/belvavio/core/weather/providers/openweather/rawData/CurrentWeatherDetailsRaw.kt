package ch.belvavio.core.weather.providers.openweather.rawData

// One entry of a "weather" list
data class CurrentWeatherDetailsRaw(
    val id : Int,               // Weather condition id
    val main : String,          // Group of weather parameters (Rain, Snow, Clouds...)
    val description : String,   // Weather condition within the group
    val icon : String           // Weather icon id
)
