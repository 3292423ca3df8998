/*
 * Holds app-wide permission state as LiveData for location and vibration, and checks each
 * permission through ContextCompat.checkSelfPermission. askLocationPermission does not request
 * anything itself: it records that it asked and opens CoreActivity with a fragment-request extra.
 * After a grant, LocationPermissionFragment calls onLocationPermissionUpdated, which pushes true
 * to observers of the location LiveData.
 */
package ch.belvavio.core.permission

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import ch.belvavio.core.CoreActivity
import ch.belvavio.core.utils.CorePreferenceHelper

object PermissionManager {

    const val LOCATION_PERMISSION_ASKED = "location_permission_flag"

    /**
     * Starts false, and inside this object only onLocationPermissionUpdated changes it, always to
     * true.
     */
    var locationPermissionLiveData = MutableLiveData<Boolean>().apply { value = false }

    val vibrationPermissionLiveData = MutableLiveData<Boolean>().apply { value = false }

    private fun isFineLocationPermissionGranted(ctx: Context) =
            isPermissionGranted(ctx, Manifest.permission.ACCESS_FINE_LOCATION)

    fun isCoarseLocationPermissionGranted(ctx: Context) =
            isPermissionGranted(ctx, Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * Counts as granted only with fine location, so a grant of coarse location alone returns false
     * here.
     */
    fun isLocationPermissionGranted(ctx: Context): Boolean =
            isFineLocationPermissionGranted(ctx)

    fun askLocationPermission(ctx: Context) {
        // The flag is stored before the screen opens, so it is set whether or not the user later
        // grants.
        CorePreferenceHelper.setFlag(ctx, LOCATION_PERMISSION_ASKED)
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when ctx is not an Activity, such as an
        // application context.
        val intent = Intent(ctx, CoreActivity::class.java).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }.apply {
            putExtra(CoreActivity.FRAGMENT_REQUEST, CoreActivity.LOCATION_PERMISSION)
        }
        ctx.startActivity(intent)
    }

    fun onLocationPermissionUpdated(ctx: Context) {
        // postValue may be called from any thread. When the permission is missing nothing is
        // posted, so observers keep the previous value.
        if (isLocationPermissionGranted(ctx)) locationPermissionLiveData.postValue(isLocationPermissionGranted(ctx))
    }

    fun isVibrationPermissionGranted(ctx: Context) =
            isPermissionGranted(ctx, Manifest.permission.VIBRATE)

    fun onVibrationPermissionUpdated(ctx: Context) {
        if (isVibrationPermissionGranted(ctx)) vibrationPermissionLiveData.postValue(true)
    }

    private fun isPermissionGranted(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }
}
