/*
 * A host activity that shows one permission fragment, chosen by an int extra, and finishes as soon
 * as any fragment posts a result under "frag_result_request_key". The extra selects location (1)
 * or fit (2). The fragment is added only on first creation, and any other value leaves the
 * activity empty until it is closed.
 */
package ch.belvavio.core

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import ch.belvavio.core.databinding.CoreActivityBinding
import ch.belvavio.core.fit.FitPermissionFragment
import ch.belvavio.core.permission.activities.LocationPermissionFragment

class CoreActivity : AppCompatActivity() {
    private val TAG = this::class.java.simpleName

    private lateinit var binding: CoreActivityBinding
    private var bundle: Bundle? = null

    private val fragManager = this.supportFragmentManager

    companion object {
        /**
         * Extra key; openFragment acts only on LOCATION_PERMISSION or FIT_PERMISSION.
         */
        const val FRAGMENT_REQUEST = "core_activity_fragment_request_id"

        const val LOCATION_PERMISSION = 1
        const val FIT_PERMISSION = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CoreActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        bundle = intent.extras
        // getInt returns 0 when the key is missing. 0 matches no case in openFragment, so nothing
        // is opened. A recreated activity gets its fragment back from the fragment manager.
        bundle?.apply {
            val fragmentId = this.getInt(FRAGMENT_REQUEST)
            if (savedInstanceState == null) openFragment(fragmentId)
        }

        // Bound to this activity's lifecycle. The result's contents are ignored, and any result
        // closes the activity.
        fragManager.setFragmentResultListener("frag_result_request_key", this) { _, _ ->
            finish()
        }
    }

    private fun openFragment(fragmentId: Int) {
        when (fragmentId) {
            LOCATION_PERMISSION -> {
                addFragment(LocationPermissionFragment(), "locationPermissionFragment")
            }
            FIT_PERMISSION -> {
                // The static flag is set before the fragment is added.
                FitPermissionFragment.isActivityRunning = true
                addFragment(FitPermissionFragment(), "fitPermissionFragment")
            }
        }
    }

    /**
     * No caller passes bundle, so new fragments get null arguments.
     */
    private fun addFragment(
            newFragment: Fragment,
            fragmentTag: String,
            bundle: Bundle? = null
    ) {
        newFragment.arguments = bundle
        val transaction = fragManager.beginTransaction()
        transaction.add(R.id.fragment_holder, newFragment, fragmentTag)
        // Because of the back stack entry, Back first removes the fragment and leaves the activity
        // empty, and only a second Back closes it.
        transaction.addToBackStack(fragmentTag)
        transaction.commit()
    }
}
