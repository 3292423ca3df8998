/*
 * An enum of six update request kinds that carry no values of their own.
 */
package ch.belvavio.core.enums

enum class DataUpdateRequest {
    OnTimeTick,
    ForceWeather,
    CustomPlaceChanged,
    OnVisibilityChanged,
    WeatherConfigurationChanged,
    UserSyncRequest,
}
