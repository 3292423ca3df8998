/*
 * Picks between a user-chosen custom place and the GPS-based automatic location, reading both from
 * CorePreferenceHelper, and tells subscribers through a Bell when a location is ready.
 * requestLocationUpdate marks a sync as in progress. It then either rings at once for a custom
 * place or asks the GPS provider for a fix. The fix listener reverse-geocodes the current
 * coordinates on an IO coroutine, saves the locality name and rings on the main thread.
 */
package ch.belvavio.core.location

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.util.Log
import ch.belvavio.core.dataflow.Bell
import ch.belvavio.core.utils.CorePreferenceHelper
import ch.belvavio.core.utils.SingletonHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.util.Locale

class LocationController(val context: Context) {

    private val TAG = javaClass.simpleName

    private val bell = Bell(TAG)

    /**
     * The listener is attached at construction. On each GPS fix the locality name is looked up
     * before subscribers are notified, so they can read the new name when the lookup succeeds.
     * The lookup blocks, so it runs off the main thread, and subscribers are notified back on it.
     */
    private val gpsLocationProvider: GPSLocationProvider = GPSLocationProvider.getInstance(context).apply {
        gpsCoordinatesListener = object : GPSLocationProvider.IGPSCoordinatesListener {
            override fun onGPSCoordinatesReceived() {
                Log.i(TAG, "New GPS location received")
                CoroutineScope(Dispatchers.IO).launch {
                    // Goes through getGeoCoordinates, so if the custom place is on when the fix
                    // arrives, the custom coordinates are the ones geocoded.
                    findLocationNameFromCoordinates(this@LocationController.getGeoCoordinates())

                    // Runs after the lookup returns for any reason, so subscribers are rung even
                    // when no name was saved.
                    withContext(Dispatchers.Main) { notifyNewLocation() }
                }
            }
        }
    }

    fun requestLocationUpdate() {
        CorePreferenceHelper.setIsSyncInProgress(context, true)

        // With a custom place no GPS request is made, and subscribers are rung at once on the
        // caller's thread.
        if (CorePreferenceHelper.isCustomPlaceOn(context))
            notifyNewLocation()
        else gpsLocationProvider.updateGPSLocation()
    }

    fun getGeoCoordinates() =
        if (CorePreferenceHelper.isCustomPlaceOn(context))
            CorePreferenceHelper.getCustomCoordinates(context)
        else CorePreferenceHelper.getAutoCoordinates(context)

    /**
     * In automatic mode this is the stored auto name that findLocationNameFromCoordinates writes
     * after a successful lookup.
     */
    fun getLocationName() = if (CorePreferenceHelper.isCustomPlaceOn(context))
        CorePreferenceHelper.getCustomLocation(context).primaryAddress
    else CorePreferenceHelper.getAutoLocation(context)

    private fun findLocationNameFromCoordinates(coordinates: GeoCoordinates) {
        val geocoder = Geocoder(context, Locale.getDefault())
        val addresses: List<Address>?
        try {
            // Asks for at most one result; this call blocks, which is why the caller runs it on
            // Dispatchers.IO.
            addresses = geocoder.getFromLocation(coordinates.latitude, coordinates.longitude, 1)
        } catch (exception: IOException) {
            Log.e(TAG, "Error getting address from location: $exception")
            return
        }

        // A null or empty list, or a first result without a locality, leaves the previously saved
        // name unchanged.
        if (addresses?.isNotEmpty() == true) {
            val city = addresses[0].locality

            if (city == null) {
                Log.i(TAG, "City name is empty")
            } else {
                Log.i(TAG, "location $city")
                CorePreferenceHelper.saveAutoLocationName(context, city)
            }
        }
    }

    private fun notifyNewLocation() {
        bell.ring()
    }

    fun subscribe(function: () -> Unit) {
        bell.listen(function)
    }

    companion object : SingletonHolder<LocationController, Context>(::LocationController)
}
