package ch.belvavio.core.complication

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.support.wearable.complications.ComplicationHelperActivity
import android.support.wearable.complications.ComplicationProviderInfo
import android.support.wearable.complications.ProviderInfoRetriever
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import ch.belvavio.core.R
import ch.belvavio.core.config.CONFIG_COMPLICATION_SELECTION
import ch.belvavio.core.config.ConfigResultHandler
import ch.belvavio.core.config.SwipeDismissFragment
import ch.belvavio.core.utils.CorePreferenceHelper
import java.util.concurrent.Executors

/**
 * Configuration fragment containing the list of complications.
 *
 * Shows one holder for each complication id of the current layout.
 * Each complication includes two views, a [ImageButton] that launches the [ComplicationHelperActivity],
 * and a [ImageView] for a "Tap to Add" complication style outline and plus icon to indicate that the complication
 * slot is empty.
 *
 * Also sets up a selectProviderLauncher to receive the activity result from the
 * [ComplicationHelperActivity].
 */
class ComplicationSelectionFragment : SwipeDismissFragment(R.layout.complication_selection_fragment) {

    private val TAG = this.javaClass.simpleName

    /** Used to retrieve the data provider information of each complication. */
    private lateinit var mProviderInfoRetriever: ProviderInfoRetriever

    private lateinit var componentName: ComponentName
    private lateinit var selectProviderLauncher: ActivityResultLauncher<Intent>


    /**
     * Holds -1 until a holder is tapped; launchComplicationHelperActivity sets it before launching
     * so the result callback knows which slot changed. It is kept in the saved state, so a
     * fragment recreated while the chooser is open still knows it.
     */
    private var selectedComplicationId = -1
    private lateinit var cm: WearOsComplicationsManager

    // SparseArray that stores the different views and ids for each complication.
    private val viewsList = SparseArray<View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selectedComplicationId = savedInstanceState?.getInt(SELECTED_COMPLICATION_ID, -1) ?: -1
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(SELECTED_COMPLICATION_ID, selectedComplicationId)
    }

    override fun finishInit() {
        cm = WearOsComplicationsManager.getInstance(fragContext)
        Log.d(TAG, "Layout: ${cm.currentLayoutId}")

        componentName = cm.componentName
        mProviderInfoRetriever = ProviderInfoRetriever(fragContext, Executors.newCachedThreadPool())
        // init() here pairs with release() in onDestroy.
        mProviderInfoRetriever.init()

        retrieveInitialComplicationsData()

        for(id in cm.getComplicationsIds()) {
            // The intent array is indexed by the id's int value, so position N must hold the
            // intent for id N.
            val bound = cm.complicationIntentArray.get(id.value).configBounds
            initComplicationHolder(id.value, bound)
        }

        // AndroidX requires this registration before the fragment is started. Only RESULT_OK is
        // handled, so a cancelled chooser leaves views and flags unchanged.
        selectProviderLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "New complication set")
                var complicationProviderInfo: ComplicationProviderInfo? = null
                result?.data?.let {
                    complicationProviderInfo =
                        it.getParcelableExtra("android.support.wearable.complications.EXTRA_PROVIDER_INFO")
                    // A returned provider sets the slot's flag true; no provider means the slot
                    // was cleared, so the flag is set false. The key is the id as text, e.g. "3"
                    // for TOP.
                    complicationProviderInfo?.let {
                        CorePreferenceHelper.setFlag(fragContext, selectedComplicationId.toString())
                    } ?: run {
                        CorePreferenceHelper.setFlag(fragContext, selectedComplicationId.toString(), false)
                    }
                    updateComplicationViews(
                        selectedComplicationId, complicationProviderInfo
                    )
                    ConfigResultHandler.updateConfigDataItem(
                        fragContext,
                        CONFIG_COMPLICATION_SELECTION
                    )
                }
            }
        }
    }

    /**
     * Creates a holder for each complication in the selection screen screen, including the
     * background and icon (e.g. "Tap to Add" view).
     *
     * Verify from [WearOsComplicationsManager] if its corresponding complication is large or small to
     * configure bounds with the correct format.
     *
     * @param complicationId The complication id of the complication being configured.
     */
    private fun initComplicationHolder(complicationId: Int, bound: Rect) {
        val isLarge = cm.isLarge(complicationId)

        // Layout parameters placing the complication holder within the parent layout.
        val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        )

        // Determines where on the screen the view will be placed.
        layoutParams.leftMargin = bound.left
        layoutParams.topMargin = bound.top
        // Width and height replace WRAP_CONTENT: Rect(20, 40, 120, 140) gives a 100x100 holder at
        // margins 20, 40.
        layoutParams.width = bound.width()
        layoutParams.height = bound.height()

        // Layout for complication, to be inflated.
        val complicationLayout = if(isLarge) {
            R.layout.complication_large_icon_layout
        } else {
            R.layout.complication_icon_layout
        }
        // Inflated against the parent for its layout params type but not attached; it is added
        // only after layoutParams are set.
        val complicationView =
            layoutInflater.inflate(complicationLayout, parentLayout, false)
        complicationView.layoutParams = layoutParams
        // Opens the provider chooser when the complication is tapped.
        val complicationButton = complicationView.findViewById<ImageButton>(R.id.complication_icon)
        complicationButton.setOnClickListener {
            launchComplicationHelperActivity(complicationId)
        }
        // Adds the complication onto the screen.
        parentLayout.addView(complicationView)

        // Adds the view into a list to be later fetched when updating its images.
        viewsList.put(complicationId, complicationView)
    }

    /**
     * Sets up info retriever for every complication id of the current layout and updates
     * each complication view with its data provider information.
     */
    private fun retrieveInitialComplicationsData() {
        val complicationIds = cm.getComplicationsIds()

        // Receives the data provider of each complication and updates its view.
        val onProviderInfoReceivedCallback: ProviderInfoRetriever.OnProviderInfoReceivedCallback =
                object : ProviderInfoRetriever.OnProviderInfoReceivedCallback {
                    
                    override fun onProviderInfoReceived(
                        watchFaceComplicationId: Int,
                        complicationProviderInfo: ComplicationProviderInfo?
                    ) {
                        Log.d(TAG, "onProviderInfoReceived: $complicationProviderInfo")
                        updateComplicationViews(watchFaceComplicationId, complicationProviderInfo)
                    }
                }
        // Ids are spread into the vararg; the callback fires once per id, with null info for an
        // empty slot.
        mProviderInfoRetriever.retrieveProviderInfo(
                onProviderInfoReceivedCallback,
                componentName,
                *(complicationIds.map {
                    it.value
                }.toIntArray())
        )
    }

    /**
     * Called when data provider information has been received. Verify from [WearOsComplicationsManager] if its corresponding complication is large or small
     * to configure bounds with the correct format.
     * Sets the selected complication data on screen. Overlays the complication preview with
     * the icon of it's complication data provider. If the complication data provider is
     * not set, it shows the "+" icon.
     */
    fun updateComplicationViews(
        complicationId: Int,
        complicationProviderInfo: ComplicationProviderInfo?,
    ) {
        val isLarge = cm.isLarge(complicationId)
        // Finds the corresponding complication configuration holder in order to update the
        // current icon on screen.
        val complication = viewsList[complicationId]

        // The id must already have a holder from initComplicationHolder, otherwise the lookup
        // above yields null.
        val complicationBackground = complication.findViewById<ImageView>(R.id.complication_background)
        val complicationIcon = complication.findViewById<ImageButton>(R.id.complication_icon)

        // Null info means no provider: show the add outline and clear the provider icon. Large
        // slots use the wider added background.
        complicationProviderInfo?.let { info ->
            complicationBackground.setImageDrawable(ContextCompat.getDrawable(fragContext, if(isLarge) {R.drawable.added_long_text_complication} else {R.drawable.added_complication}))
            complicationIcon.setImageDrawable(
                info.providerIcon.loadDrawable(context)
            )
        } ?: run {
            complicationBackground.setImageDrawable(ContextCompat.getDrawable(fragContext, R.drawable.add_complication))
            complicationIcon.setImageDrawable(null)
        }
    }

    /**
     * Launches the complication helper activity for the given complication id.
     */
    private fun launchComplicationHelperActivity(complicationId: Int) {
        selectedComplicationId = complicationId

        selectProviderLauncher.launch(
            ComplicationHelperActivity.createProviderChooserHelperIntent(
                fragContext,
                componentName,
                selectedComplicationId,
                *cm.getSupportedTypesFromId(complicationId)
            )
        )
    }

    override fun onDestroy() {
        // Releases the retriever set up in finishInit before the fragment itself is destroyed.
        mProviderInfoRetriever.release()
        super.onDestroy()
    }

    companion object {
        private const val SELECTED_COMPLICATION_ID = "selected_complication_id"
    }
}
