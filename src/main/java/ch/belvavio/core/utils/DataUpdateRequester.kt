/*
 * Decides when to ask for new location or weather data, turning tick, visibility, settings and
 * user requests into calls on LocationController and WeatherController. When a custom place is on,
 * weather is requested directly. Otherwise a location request is made, and its arrival, seen
 * through the controller subscription, triggers the weather request. UpdateChecker instances
 * throttle each path, and the callbacks from both controllers mark them as updated.
 */
package ch.belvavio.core.utils

import android.content.Context
import android.util.Log
import ch.belvavio.core.Core
import ch.belvavio.core.enums.DataUpdateRequest
import ch.belvavio.core.location.LocationController
import ch.belvavio.core.permission.PermissionManager
import ch.belvavio.core.weather.WeatherController

class DataUpdateRequester private constructor(
    private val context : Context
) {

    private val TAG = this.javaClass.simpleName

    companion object : SingletonHolder<DataUpdateRequester, Context>(::DataUpdateRequester)

    /**
     * The automatic checkers throttle tick and visibility requests; the minimal ones, built with
     * the smaller argument, throttle user sync requests.
     */
    private val locationAutomaticChecker = UpdateChecker(15*60)
    private val weatherAutomaticChecker = UpdateChecker(15*60)

    private val locationMinimalChecker = UpdateChecker(10)
    private val weatherMinimalChecker = UpdateChecker(10)

    /**
     * Shared by OnTimeTick and OnVisibilityChanged, so the first of them that passes marks it
     * updated and the other is dropped until canUpdate allows again.
     */
    private val pendingRequest = UpdateChecker(10)
    /**
     * Limits the permission prompt to at most once per instance; after that, updateLocation
     * requests a location whether or not permission was granted.
     */
    private var isPermissionAsked = false

    /********************************** Controllers & events **********************************/
    private val weatherController = WeatherController.getInstance(context)
    private val locationController = LocationController.getInstance(context)

    /************************************ Observers *************************************/

    init {

        // observeForever must run on the main thread, so the first getInstance call must too. On a
        // grant it requests a location right away, without any checker.
        PermissionManager.locationPermissionLiveData.observeForever {
            if (it) {
                Log.d(TAG, "Request location from permission granted")
                updateLocation()
            }
        }

        weatherController.subscribe { onWeatherUpdated() }
        locationController.subscribe { onNewLocationReceived() }
    }

    /************************************ Request Updates *************************************/
    fun requestDataUpdate(request: DataUpdateRequest) {
        // With weather off, every request is dropped, including configuration changes.
        if (!Core.Setup.useWeather) return

        when (request) {
            DataUpdateRequest.OnTimeTick -> {
                // Both this shared gate and the automatic checker of the active path must allow it
                // before anything is requested.
                if (pendingRequest.canUpdate()) {
                    pendingRequest.hasUpdated()

                    if(CorePreferenceHelper.isCustomPlaceOn(context)){ /*Weather updates*/
                        if (weatherAutomaticChecker.canUpdate()) weatherController.requestWeatherUpdate("DataUpdateRequest onTimeTick")
                    } else {
                        if (locationAutomaticChecker.canUpdate()) /*Location updates => will cause weather update*/
                            updateLocation("DataUpdateRequest onTimeTick")
                    }
                }
            }

            DataUpdateRequest.OnVisibilityChanged -> {
                if (pendingRequest.canUpdate()) {
                    pendingRequest.hasUpdated()
                    if(CorePreferenceHelper.isCustomPlaceOn(context)){ /*Weather updates*/
                        if (weatherAutomaticChecker.canUpdate())
                            weatherController.requestWeatherUpdate("DataUpdateRequest onVisibilityChanged")
                    } else {
                        if (locationAutomaticChecker.canUpdate())  /*Location updates => will cause weather update*/
                            updateLocation("DataUpdateRequest onVisibilityChanged")
                    }
                }
            }

            DataUpdateRequest.CustomPlaceChanged -> {
                // A change of place bypasses all checkers.
                if (CorePreferenceHelper.isCustomPlaceOn(context)) weatherController.requestWeatherUpdate("DataUpdateRequest onCustomPlaceChanged")
                else updateLocation("DataUpdateRequest onCustomPlaceChanged")
            }

            DataUpdateRequest.ForceWeather -> {}

            DataUpdateRequest.WeatherConfigurationChanged -> {
                Log.i(TAG, "DataUpdateRequest onWeatherConfigChanged")
                // Skips every checker and hands over to the weather controller.
                weatherController.onWeatherSettingsUpdated()
            }

            DataUpdateRequest.UserSyncRequest -> {
                if(CorePreferenceHelper.isCustomPlaceOn(context)){
                    if (weatherMinimalChecker.canUpdate()) weatherController.requestWeatherUpdate("DataUpdateRequest userSyncRequest")
                } else {
                    if (locationMinimalChecker.canUpdate()) updateLocation("DataUpdateRequest userSyncRequest")
                }
            }
        }

    }

    /************************************ Location data updates *************************************/

    private fun updateLocation(message: String? = null) {
        // Does nothing while a custom place is on.
        if (!CorePreferenceHelper.isCustomPlaceOn(context)){
            if (!PermissionManager.isLocationPermissionGranted(context) && !isPermissionAsked) {
                isPermissionAsked = true
                PermissionManager.askLocationPermission(context)
            } else {
                if (message != null) Log.d(TAG, message)
                locationController.requestLocationUpdate()
            }
        }
    }

    private fun onWeatherUpdated() {
        Log.d(TAG, "New weather data received")
        weatherAutomaticChecker.hasUpdated()
        weatherMinimalChecker.hasUpdated()
    }


    private fun onNewLocationReceived() {
        Log.d(TAG, "New location received")
        locationAutomaticChecker.hasUpdated()
        locationMinimalChecker.hasUpdated()
        // weatherAutomaticChecker is marked here as well as in onWeatherUpdated, while
        // weatherMinimalChecker waits for the weather callback.
        weatherAutomaticChecker.hasUpdated()

        // This request is not throttled by any checker.
        weatherController.requestWeatherUpdate()
    }


    /************************************** External requests **************************************/

    fun onTimeTick() {
        requestDataUpdate(DataUpdateRequest.OnTimeTick)
    }
}
