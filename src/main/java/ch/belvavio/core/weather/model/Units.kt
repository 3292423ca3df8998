package ch.belvavio.core.weather.model

/**
 * String values passed to OpenWeatherMapHelper.setUnits by OpenWeatherMapProvider.setUnits.
 */
object Units{
    // Temperature units
    const val METRIC = "metric"         // Celsius, m/s
    const val IMPERIAL = "imperial"     // Fahrenheit, miles/h
}
