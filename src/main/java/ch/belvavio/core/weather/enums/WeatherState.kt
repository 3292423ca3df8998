/*
 * Weather conditions, each mapped to a drawable by WeatherIconProvider.
 */
package ch.belvavio.core.weather.enums

enum class WeatherState {
    Clear,
    FewClouds,
    Clouds,
    HeavyClouds,
    Storm,
    LightRain,
    HeavyRain,
    Snow,
    Windy,
    Fog
}
