/*
 * Shows whether Google Fit access is granted and lets the user sign in or disconnect, on a screen
 * that can be swiped away. finishInit sets the shared isActivityRunning flag, creates a
 * FitManager, picks the logged-in or logged-out view from FitManager.isFitPermissionGranted, wires
 * both buttons and then checks Google Play services. Sign-in starts the FitManager client's
 * sign-in intent through an activity-result launcher. An OK result refreshes the permission state
 * and switches to the logged-in view when access is granted. The screen closes by posting an empty
 * fragment result under a fixed key, which also clears isActivityRunning.
 */
package ch.belvavio.core.fit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import ch.belvavio.core.R
import ch.belvavio.core.config.SwipeDismissFragment
import ch.belvavio.core.utils.RepeatSafeToast
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.material.button.MaterialButton

class FitPermissionFragment : SwipeDismissFragment(R.layout.fit_permission_fragment) {
    private val TAG = this.javaClass.simpleName

    private lateinit var info: AppCompatTextView
    private lateinit var login: MaterialButton
    private lateinit var logout: MaterialButton

    private lateinit var fitManager: FitManager
    /**
     * Compared in onActivityResult, where a match clears isActivityRunning and posts the closing
     * result.
     */
    private val fitReqCode = 546
    /**
     * Passed to the Play services error dialog. Cancelling that dialog closes this screen.
     */
    private val playServiceReqCode = 547

    companion object {
        /**
         * Lives in the companion, so one flag is shared by every instance. It is set in finishInit
         * and cleared on destroy or whenever this screen closes itself.
         */
        var isActivityRunning = false
    }

    /**
     * Registered as a property initializer so registration happens while the fragment is
     * constructed, before it is created, as registerForActivityResult requires.
     */
    private val requestPermissionLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            // A cancelled or failed sign-in leaves the current view unchanged.
            if (it.resultCode == Activity.RESULT_OK) {
                FitManager.onFitPermissionUpdated(fragContext)
                if (FitManager.isFitPermissionGranted(fragContext)) {
                    setLoggedInView()
                }
            }
        }

    /**
     * finishInit reads these lateinit views, so it depends on this having run first.
     */
    override fun inflateElements(inflatedView: View) {
        super.inflateElements(inflatedView)
        info = inflatedView.findViewById(R.id.info)
        login = inflatedView.findViewById(R.id.login)
        logout = inflatedView.findViewById(R.id.logout)
    }


    override fun finishInit() {
        super.finishInit()
        isActivityRunning = true
        fitManager = FitManager(fragContext)
        info.text = "Processing account..."

        if (FitManager.isFitPermissionGranted(fragContext)) {
            setLoggedInView()
        } else {
            setLogOutView()
        }

        login.setOnClickListener {
            requestSignIn()
        }

        // The view switches only if disconnectAccount has already cleared the permission when this
        // check runs. Otherwise the logged-in view stays.
        logout.setOnClickListener {
            fitManager.disconnectAccount()
            if (!FitManager.isFitPermissionGranted(fragContext)) {
                setLogOutView()
            }
        }

        // Runs after the view is chosen, so an unavailable Play services status replaces the info
        // text with the error message.
        checkServiceAvailable()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The account may be null, in which case the templates print "null" for the name and the
     * email.
     */
    private fun setLoggedInView() {
        val account = GoogleSignIn.getLastSignedInAccount(fragContext)

        info.text =
            "Welcome ${account?.displayName}! You are logged in to fit using ${account?.email}"
        login.visibility = View.GONE
        logout.visibility = View.VISIBLE
    }

    private fun setLogOutView() {
        logout.visibility = View.GONE
        login.visibility = View.VISIBLE
        info.text = "You are not logged in. Please login to start using google fit."
    }


    /**
     * The result arrives in requestPermissionLauncher's callback, not in onActivityResult.
     */
    private fun requestSignIn() {
        val signInIntent = fitManager.getClient().signInIntent
        requestPermissionLauncher.launch(signInIntent)
    }


    /**
     * The two checks are independent. fitReqCode closes the screen, and RC_SIGN_IN re-reads the
     * permission.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == fitReqCode) {
            isActivityRunning = false
            finish()
        }
        if (requestCode == FitManager.RC_SIGN_IN) {
            Log.d(TAG, "Fit result received")
            this.handleSignInResult()
        }
    }

    /**
     * Switches to the logged-in view only when access is granted. An ApiException is logged and
     * shown as a toast.
     */
    private fun handleSignInResult() {
        try {
            if (FitManager.isFitPermissionGranted(fragContext)) {
                setLoggedInView()
            }
        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=${e.statusCode}")
            Log.w(TAG, "Error: $e")
            RepeatSafeToast.show(fragContext, e.toString())
        }
    }

    override fun onDestroy() {
        isActivityRunning = false
        super.onDestroy()
    }

    /**
     * SUCCESS leaves the view alone. A resolvable error shows the Play services dialog, and
     * cancelling it closes this screen. An unresolvable error only shows the error text.
     */
    private fun checkServiceAvailable() {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val status = googleApiAvailability.isGooglePlayServicesAvailable(fragContext)
        if (status != ConnectionResult.SUCCESS) {
            info.text = "Something went wrong!"
            if (googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(
                    activity,
                    status,
                    playServiceReqCode
                ) {
                    isActivityRunning = false
                    finish()
                }
                    .show()
            }
        }
    }

    /**
     * Posts an empty bundle under "frag_result_request_key" for whatever listener is registered on
     * that key.
     */
    private fun finish() {
        setFragmentResult("frag_result_request_key", bundleOf())
    }
}
