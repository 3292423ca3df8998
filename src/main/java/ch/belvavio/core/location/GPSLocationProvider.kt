/*
 * Obtains the device location from the fused location provider and saves it as automatic
 * coordinates through CorePreferenceHelper. Construction goes through SingletonHolder from a
 * Context. On construction it fetches a location if location permission is granted and the custom
 * place is off. The last known location is used first. When there is none, an update request is
 * made, and the callback saves the first fix, notifies gpsCoordinatesListener and removes itself.
 * The listener callback carries no coordinates.
 */
package ch.belvavio.core.location

import android.content.Context
import android.os.Looper
import android.util.Log
import ch.belvavio.core.permission.PermissionManager
import ch.belvavio.core.utils.CorePreferenceHelper
import ch.belvavio.core.utils.SingletonHolder
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

class GPSLocationProvider private constructor(val context: Context) {
    private val TAG = this.javaClass.simpleName

    interface IGPSCoordinatesListener {
        /**
         * Fired only after the coordinates have been saved.
         */
        fun onGPSCoordinatesReceived()
    }

    /**
     * While this is null, results are still saved but nobody is notified.
     */
    var gpsCoordinatesListener: IGPSCoordinatesListener? = null

    private var fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    // Fetch a position right away unless a custom place is in use
    init {
        if (PermissionManager.isLocationPermissionGranted(context) && !CorePreferenceHelper.isCustomPlaceOn(
                        context
                )
        ) {
            initLocation()
        }
    }

    /**
     * The constructor is private, so instances are created only through this companion.
     */
    companion object : SingletonHolder<GPSLocationProvider, Context>(::GPSLocationProvider)

    /**
     * Removes fusedLocationCallback, so each request started by updateGPSLocation delivers a
     * single fix.
     */
    private fun stopLocationUpdates() {
        Log.i(TAG, "Stopping location updates")
        fusedLocationClient.removeLocationUpdates(fusedLocationCallback)
    }


    private fun initLocation() {
        // Failed or cancelled tasks only log. Only a successful task with a null location falls
        // through to a fresh update request.
        fusedLocationClient.lastLocation.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val lastLocation = task.result
                if (lastLocation == null) {
                    updateGPSLocation()
                } else {
                    val coordinates = GeoCoordinates(lastLocation.latitude, lastLocation.longitude)
                    CorePreferenceHelper.saveAutoCoordinates(context, coordinates)
                    gpsCoordinatesListener?.onGPSCoordinatesReceived()
                    Log.i(TAG, "Got last known location - $coordinates")
                }
            }
        }.addOnCanceledListener {
            Log.w(TAG, "Location retrieval cancelled")
        }.addOnFailureListener {
            it.printStackTrace()
            Log.w(TAG, "Failed to retrieve last location")
        }
    }

    /**
     * Built on first use. The preferred interval is 10 * 60 * 1000 = 600000 ms and the fastest is
     * 60000 ms, at balanced power accuracy.
     */
    private val locationRequest: LocationRequest by lazy {
        LocationRequest.create().apply {
            interval = 10 * 60 * 1000 // every ten minutes
            fastestInterval = 60 * 1000 // minute
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        }
    }

    /**
     * Public way to force a refresh. It returns without requesting when permission is missing, and
     * updates are delivered on the main looper.
     */
    fun updateGPSLocation() {
        Log.i(TAG, "Requesting new GPS location")

        // TODO Consider calling
        //    ActivityCompat#requestPermissions
        // here to request the missing permissions, and then overriding
        //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
        //                                          int[] grantResults)
        // to handle the case where the user grants the permission. See the documentation
        // for ActivityCompat#requestPermissions for more details.
        fusedLocationClient.lastLocation
        if (!PermissionManager.isLocationPermissionGranted(context)) {
            Log.d(TAG,"NO PERMISSION")
            return
        }
        fusedLocationClient.requestLocationUpdates(locationRequest, fusedLocationCallback, Looper.getMainLooper())
    }


    private val fusedLocationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            Log.i(TAG, "onLocationResultCallback: $locationResult")
            // A null result is ignored, and updates keep running until a non-null one arrives.
            if (locationResult == null) {
                return
            }
            // lastLocation is the newest fix in the result.
            locationResult.lastLocation.apply {
                val coordinates = GeoCoordinates(this.latitude, this.longitude)
                CorePreferenceHelper.saveAutoCoordinates(context, coordinates)
                Log.i(TAG, "Location Changed - $coordinates")
                // Even without a listener, the coordinates are saved and updates are stopped.
                if (gpsCoordinatesListener == null) {
                    Log.e(TAG, "New location query failed")
                } else {
                    gpsCoordinatesListener?.onGPSCoordinatesReceived()
                }

                // Stopping after the first fix makes each updateGPSLocation call a one-shot
                // request.
                stopLocationUpdates()
            }
        }
    }
}
