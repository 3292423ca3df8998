/*
 * Shows the current weather and the custom-place setting on a swipe-dismissable screen, and
 * reports the user's choices to the host through fragment results. Views are looked up in
 * inflateElements. finishInit then subscribes to weather updates, sets the row click handlers and
 * reads the unit preference. onResume reloads the stored custom location, the checkbox state and
 * the cached weather, so the screen shows changes made while it was paused. Tapping the search row
 * asks the host to open the location search, and tapping the custom-place row goes through
 * toggleCustomLocationCheckBox to flip the stored setting.
 */
package ch.belvavio.core.config

import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import ch.belvavio.core.R
import ch.belvavio.core.extensions.toRoundedInt
import ch.belvavio.core.location.CustomLocation
import ch.belvavio.core.location.LocationController
import ch.belvavio.core.permission.PermissionManager
import ch.belvavio.core.permission.PermissionManager.askLocationPermission
import ch.belvavio.core.permission.PermissionManager.isLocationPermissionGranted
import ch.belvavio.core.utils.CorePreferenceHelper
import ch.belvavio.core.utils.CorePreferenceHelper.getCurrentWeather
import ch.belvavio.core.utils.CorePreferenceHelper.getCustomLocation
import ch.belvavio.core.utils.CorePreferenceHelper.isCustomPlaceOn
import ch.belvavio.core.utils.CorePreferenceHelper.saveCustomPlaceStatus
import ch.belvavio.core.utils.DataUpdateRequester
import ch.belvavio.core.utils.RepeatSafeToast
import ch.belvavio.core.weather.DayPartManager
import ch.belvavio.core.weather.WeatherController
import ch.belvavio.core.weather.WeatherIconProvider
import ch.belvavio.core.weather.enums.WeatherUnit

class WeatherConfigFragment : SwipeDismissFragment(R.layout.weather_config_fragment) {

    private val TAG: String = javaClass.simpleName

    private var customLocation: CustomLocation? = null

    private lateinit var rlCustomLocation: RelativeLayout
    private lateinit var rlUseCustom: RelativeLayout
    private lateinit var tvAddress: AppCompatTextView
    private lateinit var cbCustomLoc: AppCompatCheckBox
    private var weatherUnit = WeatherUnit.Metric
    private lateinit var weatherIcon: AppCompatImageView
    private lateinit var weatherInfo: AppCompatTextView
    private lateinit var locationInfo: AppCompatTextView

    private lateinit var dataUpdateRequester: DataUpdateRequester

    override fun inflateElements(inflatedView: View) {
        super.inflateElements(inflatedView)

        rlCustomLocation = inflatedView.findViewById(R.id.rlSearchCustomLocation)
        rlUseCustom = inflatedView.findViewById(R.id.rlUseCustomLocation)
        tvAddress = inflatedView.findViewById(R.id.tvAddress)
        cbCustomLoc = inflatedView.findViewById(R.id.cbCustomLoc)
        weatherIcon = inflatedView.findViewById(R.id.weatherIcon)
        weatherInfo = inflatedView.findViewById(R.id.weatherInfo)
        locationInfo = inflatedView.findViewById(R.id.locationInfo)

    }

    override fun finishInit() {
        super.finishInit()

        // Each weather update redraws only the weather views, and the subscription is registered
        // under TAG, the class's simple name.
        WeatherController.getInstance(fragContext).subscribe(TAG) {
            Log.d(TAG, "Refreshing weather data ")
            refreshWeatherData()
        }

        rlCustomLocation.setOnClickListener {
            // This uses the same request key as the dismiss swipe, so the host tells the two apart
            // by which bundle key is present.
            setFragmentResult("frag_result_request_key", bundleOf("frag_result_bundle_key" to Config(id = CONFIG_WEATHER_SEARCH_LOCATION_QUERY)))
        }

        rlUseCustom.setOnClickListener {
            toggleCustomLocationCheckBox()
        }

        dataUpdateRequester = DataUpdateRequester.getInstance(fragContext)
        weatherUnit = CorePreferenceHelper.getWeatherUnit(requireContext())

        // Once location permission is granted while the custom place is on, toggle it again. The
        // observer goes with the fragment's view.
        PermissionManager.locationPermissionLiveData.observe(viewLifecycleOwner) { granted ->
            if (granted) {
                if (isCustomPlaceOn(fragContext))
                    toggleCustomLocationCheckBox()
            }
        }
    }

    private fun toggleCustomLocationCheckBox() {
        // Switching the custom place off, which means going back to the device location, needs
        // location permission. Without it the setting stays on, a toast explains why and
        // permission is requested. The permission observer in finishInit retries the toggle once
        // permission is granted.
        if (isCustomPlaceOn(fragContext) && !isLocationPermissionGranted(fragContext)) {
            RepeatSafeToast.show(fragContext, getString(R.string.location_custom_without_permission))
            askLocationPermission(fragContext)
        } else {
            saveCustomPlaceStatus(fragContext, !isCustomPlaceOn(fragContext))
            // Unlike the search result, this result also carries fragment_resume_key set to true
            // next to the Config.
            setFragmentResult("frag_result_request_key", bundleOf("fragment_resume_key" to true, "frag_result_bundle_key" to Config(id = CONFIG_WEATHER_USE_CUSTOM_LOCATION)))
        }
    }

    private fun updateCustomPlaceView() {
        customLocation = getCustomLocation(fragContext)
        // With no saved custom location, the address shows the "none" string.
        tvAddress.text = customLocation?.address ?: getString(R.string.info_none)
    }

    private fun updateCustomLocationStatus() {
        cbCustomLoc.isChecked = isCustomPlaceOn(fragContext)
    }

    override fun onResume() {
        super.onResume()
        updateCustomPlaceView()
        updateCustomLocationStatus()
        refreshWeatherData()
    }

    private fun refreshWeatherData() {
        // If no weather is cached, nothing is updated and the views keep their previous contents.
        getCurrentWeather(fragContext)?.let {
            weatherIcon.setImageResource(WeatherIconProvider.getIcon(it.state, DayPartManager.getPartOfDay()))
            // The temperature goes through toRoundedInt and gets a degree sign, but no unit letter
            // is added.
            weatherInfo.text = it.temp.toRoundedInt().toString() + "\u00b0"
            locationInfo.text = LocationController.getInstance(fragContext).getLocationName()
        }
    }

}
