/*
 * Shows the location permission prompt. The allow button launches the system request for fine
 * location, and a grant is passed to PermissionManager so its location LiveData turns true. Each
 * onResume checks the permission again and, once it is granted, swaps the allow button for an okay
 * button and changes the text. Pressing okay sends an empty result under frag_result_request_key
 * to the listener on the same FragmentManager.
 */
package ch.belvavio.core.permission.activities

import android.Manifest
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import ch.belvavio.core.R
import ch.belvavio.core.config.SwipeDismissFragment
import ch.belvavio.core.permission.PermissionManager
import com.google.android.material.button.MaterialButton

class LocationPermissionFragment : SwipeDismissFragment(R.layout.location_permission_fragment) {
    private val TAG = javaClass.simpleName

    private lateinit var info: AppCompatTextView

    private lateinit var btAllow: MaterialButton
    private lateinit var btOkay: MaterialButton

    override fun inflateElements(inflatedView: View) {
        super.inflateElements(inflatedView)

        btAllow = inflatedView.findViewById(R.id.btAllow)
        btOkay = inflatedView.findViewById(R.id.btOkay)
        info = inflatedView.findViewById(R.id.info)
    }

    override fun finishInit() {
        super.finishInit()

        btAllow.setOnClickListener { askLocationPermission() }
        btOkay.setOnClickListener { finish() }
    }

    private fun updateView() {
        // Only the granted case changes the views, so without permission the layout keeps its
        // initial state.
        if (PermissionManager.isLocationPermissionGranted(fragContext)) {
            btAllow.visibility = View.GONE
            btOkay.visibility = View.VISIBLE
            info.text = getString(R.string.location_permission_granted)
        }
    }

    private fun askLocationPermission() {
        // Skips the launch when the permission is already granted, so tapping allow again does
        // nothing.
        if (!PermissionManager.isLocationPermissionGranted(fragContext)) {
            requestPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    /**
     * Registered in a property initializer, so it exists before the fragment is started, as the
     * Activity Result API requires.
     */
    private val requestPermissionLauncher: ActivityResultLauncher<String> =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
                if (isGranted) {
                    // A denial posts nothing to PermissionManager.
                    PermissionManager.onLocationPermissionUpdated(fragContext)
                }
            }

    private fun finish() {
        // The bundle is empty, unlike the promo fragments' results, which carry
        // fragment_finished_key.
        setFragmentResult("frag_result_request_key", bundleOf())
    }

    override fun onResume() {
        super.onResume()
        // Checking here picks up a grant made in the system dialog or in settings while this
        // screen was not in front.
        updateView()
    }
}
