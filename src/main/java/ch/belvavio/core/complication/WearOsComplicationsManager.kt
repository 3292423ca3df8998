/*
 * Manages a watch face's complication slots. It keeps one ComplicationDrawable per complication id
 * across every layout. It passes incoming complication data and the ambient, low-bit and burn-in
 * settings to those drawables. It routes taps on the current layout either to the data's tap
 * action or to a permission request. initializeComplications must run first, because it creates
 * the lateinit arrays and layouts that most other methods read. The current layout index is shared
 * with stored preferences: it is read at construction, and selectNextLayout advances and saves it.
 */
package ch.belvavio.core.complication

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.wearable.complications.ComplicationData
import android.support.wearable.complications.ComplicationHelperActivity
import android.support.wearable.complications.rendering.ComplicationDrawable
import android.support.wearable.watchface.WatchFaceService
import android.util.Log
import android.util.SparseArray
import androidx.core.content.ContextCompat
import ch.belvavio.core.Core
import ch.belvavio.core.R
import ch.belvavio.core.utils.CorePreferenceHelper
import ch.belvavio.core.utils.SingletonHolder

@SuppressLint("LogNotTimber")
class WearOsComplicationsManager private constructor(private val context: Context) {
    /**
     * The constructor is private, so instances are obtained through this companion, which is
     * handed the constructor reference.
     */
    companion object : SingletonHolder<WearOsComplicationsManager, Context>(::WearOsComplicationsManager)

    private val TAG = javaClass.simpleName
    /**
     * Keyed by the complication id's value; when two layouts contain the same id, the later
     * layout's intent replaces the earlier one.
     */
    val complicationIntentArray: SparseArray<ComplicationIntent> = SparseArray()
    private lateinit var complicationDrawableSparseArray: SparseArray<ComplicationDrawable>
    private lateinit var activeComplicationDataSparseArray: SparseArray<ComplicationData>
    lateinit var layouts: ArrayList<ComplicationsLayout>
    lateinit var componentName: ComponentName
    /**
     * Read from preferences at construction and used directly as an index into layouts, so it must
     * lie in 0 until layouts.size.
     */
    var currentLayoutId: Int = CorePreferenceHelper.getCurrentComplicationLayout(context)
    var hasMultipleLayouts: Boolean = false

    fun initializeComplications(layouts: ArrayList<ComplicationsLayout>) {
        this.layouts = layouts
        // Stays false for a single layout.
        if (layouts.size > 1) hasMultipleLayouts = true

        val allIntentIds = ArrayList<Int>()

        // Each layout's id is overwritten with its list position, so selectNextLayout and
        // getComplicationsIds can treat ids and indices as the same number.
        layouts.forEachIndexed { index, complicationsLayout ->
            complicationsLayout.id = index
            complicationsLayout.intents.forEach {
                // Ids repeated across layouts are counted twice; the total only serves as the
                // initial capacity of the two arrays below.
                allIntentIds += it.id.value
            }
        }

        // Create a SparseArray of Complications Data
        activeComplicationDataSparseArray = SparseArray(allIntentIds.size)

        // Create a [ComplicationDrawable] for each location.
        complicationDrawableSparseArray = SparseArray(allIntentIds.size)

        layouts.forEach { layout ->
            layout.intents.forEach {
                complicationIntentArray.put(it.id.value, it)

                // Every intent gets its own drawable inflated from the shared style resource, and
                // a repeated id replaces the earlier drawable.
                val drawable = ContextCompat.getDrawable(
                    context,
                    R.drawable.custom_complication_styles
                ) as ComplicationDrawable

                // A drawable inflated from resources needs its context set before it can draw.
                drawable.setContext(context)

                complicationDrawableSparseArray.put(it.id.value, drawable)
            }

            // Only the first intent is checked; when its bounds are null, every drawable of this
            // layout is given its configBounds.
            if (layout.intents[0].bounds == null) {
                setComplicationsLocation(generatePositionsFromIntents(layout.intents))
            }

        }

        // Reports the current layout's ids to the engine; it runs last because it needs layouts to
        // be assigned.
        enableLayout(currentLayoutId)
    }

    /**
     * For each id/rect pair, this scans all drawables and assigns the rect to the one with the
     * matching key; drawables without a pair keep their bounds.
     */
    private fun setComplicationsLocation(complicationsIntents: ArrayList<Pair<ComplicationId, Rect>>) {
        for (pair in complicationsIntents) {
            val size = complicationDrawableSparseArray.size()
            for (i in 0 until size) {
                val key = complicationDrawableSparseArray.keyAt(i)
                val complicationDrawable = complicationDrawableSparseArray.valueAt(i)
                if (key == pair.first.value) {
                    complicationDrawable.bounds = pair.second
                }
            }
        }
    }

    /**
     * Pairs each intent's id with its configBounds, keeping the list order.
     */
    private fun generatePositionsFromIntents(intents: ArrayList<ComplicationIntent>): ArrayList<Pair<ComplicationId, Rect>> {
        // ArrayList to Hold complications (along with their bounding box in an outlined rectangle)
        val complicationsIntents = ArrayList<Pair<ComplicationId, Rect>>()

        intents.forEach {
            complicationsIntents.add(it.id to it.configBounds)
        }

        return complicationsIntents
    }


    /**
     * Update data for complication represented by [complicationId].
     */
    fun onComplicationDataUpdate(
        complicationId: Int, complicationData: ComplicationData?
    ) = if (complicationData != null) {
        // Updates correct ComplicationData (which instructs ComplicationDrawable on how to
        // render) the ComplicationDrawable.
        activeComplicationDataSparseArray.put(complicationId, complicationData)
        // The id must belong to an initialized intent; an unknown id gives null here, and the next
        // call then throws.
        val complicationDrawable = complicationDrawableSparseArray.get(complicationId)
        complicationDrawable.setComplicationData(complicationData)
    } else {
        // Null data is ignored, so the drawable keeps whatever it last rendered.
        Unit
    }

    /**
     * Configures [ComplicationDrawable]s depending if in ambient mode or not.
     */
    fun onAmbientModeChanged(isAmbient: Boolean) {
        // Applies to the drawables of every layout, not only the current one.
        val size = complicationDrawableSparseArray.size()
        for (i in 0 until size) {
            val complicationDrawable = complicationDrawableSparseArray.valueAt(i)
            complicationDrawable.setInAmbientMode(isAmbient)
        }
    }

    /**
     * Configures [ComplicationDrawable]s depending on the Watch Face settings for
     * low-bit-ambient and burn in protection.
     */
    fun onPropertiesChanged(properties: Bundle) {
        // Keys missing from the bundle default to false.
        val lowBitAmbient = properties.getBoolean(WatchFaceService.PROPERTY_LOW_BIT_AMBIENT, false)
        val burnInProtection =
            properties.getBoolean(WatchFaceService.PROPERTY_BURN_IN_PROTECTION, false)

        val size = complicationDrawableSparseArray.size()
        for (i in 0 until size) {
            val complicationDrawable = complicationDrawableSparseArray.valueAt(i)
            complicationDrawable.setLowBitAmbient(lowBitAmbient)
            complicationDrawable.setBurnInProtection(burnInProtection)
        }
    }

    // Returns the ids of all complications in the current layout.
    fun getComplicationsIds(): List<ComplicationId> = layouts[currentLayoutId].intents.map { it.id }

    fun findIntentById(complicationId: Int): ComplicationIntent? {
        // Returns null for an id that no layout declared.
        return complicationIntentArray[complicationId]
    }

    // Returns the bounds for a Complication from the id.
    fun findBoundsById(complicationId: Int): Rect = complicationIntentArray[complicationId].configBounds

    // Returns the supported complication types for a Complication represented by [complicationId].
    fun getSupportedTypesFromId(complicationId: Int): IntArray =
        complicationIntentArray[complicationId].dataType.toIntArray()

    // Returns the [ComplicationDrawable] from its complication id.
    fun getDrawableFromId(complicationId: Int): ComplicationDrawable =
        complicationDrawableSparseArray.get(complicationId)

    /*
    When the user taps, send a tap action to the correct Complication ([PendingIntent]) but only if
    the tap was on a [ComplicationDrawable].
     */
    fun onTapCommand(x: Int, y: Int) {
        // Only the current layout's ids are tested, and every drawable whose bounds contain the
        // point is tapped, so overlapping complications each receive the tap.
        for (complicationId in getComplicationsIds()) {
            val complicationDrawable = complicationDrawableSparseArray[complicationId.value]

            if (complicationDrawable.bounds.contains(x, y)) {
                // Ensure user allowed permission and that WSL provides a tap action.
                onComplicationTap(complicationId.value)
            }
        }
    }

    /*
     * Invoked when the user taps on a complication of the Watch Face.
     */
    private fun onComplicationTap(complicationId: Int) {
        // Nothing happens until data has arrived for this id.
        val complicationData: ComplicationData =
                activeComplicationDataSparseArray.get(complicationId) ?: return

        if (complicationData.tapAction != null) {
            try {
                Log.d(TAG, "Sending tap action request for complication $complicationId")
                // A PendingIntent that has been cancelled only produces a log entry.
                complicationData.tapAction.send()
            } catch (e: PendingIntent.CanceledException) {
                Log.e(TAG, "onComplicationTap() tap action error: $e")
            }
        } else if (complicationData.type == ComplicationData.TYPE_NO_PERMISSION) {
            Log.w(TAG, "permission required to tap on complication $complicationId")

            // Create an explanation intent to launch the permission setting screen.
            val intent = ComplicationHelperActivity.createPermissionRequestHelperIntent(
                    context, componentName
            )

            // Needed because the stored context is not guaranteed to be an Activity, and starting
            // an activity from a non-activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } else {
            Log.d(TAG, "No PendingIntent for complication $complicationId.")
        }
    }

    /**
     * Counts the current layout's ids whose preference flag, keyed by the id as a string, is set.
     * For example, ids 1, 2 and 3 with flags set for "1" and "3" give 2.
     */
    fun numberActiveComplication(): Int {
        var count = 0
        getComplicationsIds().forEach {
            if (CorePreferenceHelper.isFlagSet(context, it.value.toString())) {
                count++
            }
        }
        return count
    }

    fun isComplicationActive(id: ComplicationId): Boolean {
        return CorePreferenceHelper.isFlagSet(context, id.value.toString())
    }

    fun selectNextLayout(context: Context) {
        // Rereads the stored id so that a change saved elsewhere is picked up. For example, with 3
        // layouts and 2 stored, the next index is (2 + 1) % 3 = 0. If no layout matches, nothing
        // is saved or enabled.
        currentLayoutId = CorePreferenceHelper.getCurrentComplicationLayout(context)

        layouts.forEachIndexed { index, layout ->
            if (layout.id == currentLayoutId) {
                currentLayoutId = (index + 1) % layouts.size
                CorePreferenceHelper.saveComplicationLayout(context, currentLayoutId)
                enableLayout(currentLayoutId)
                return
            }
        }
    }

    private fun enableLayout(layoutId: Int) {
        // The ids are taken through getComplicationsIds, which uses currentLayoutId, and are
        // passed to the engine as a vararg int array.
        Core.engine.setActiveComplications(*getComplicationsIds().map { it.value }.toIntArray())
    }

    fun isLarge(complicationId: Int): Boolean {
        // The id must be one declared by some layout, because the array lookup result is
        // dereferenced directly.
        return complicationIntentArray[complicationId].isLarge
    }

    /**
     * Logs the key and bounds of every drawable from every layout, which shows whether
     * initialization placed them.
     */
    fun printDebug() {
        val size = complicationDrawableSparseArray.size()
        for (i in 0 until size) {
            complicationDrawableSparseArray.keyAt(i).also { key ->
                complicationDrawableSparseArray.valueAt(i).also {
                    Log.d(TAG, "Bounds for $key : ${it.bounds}")
                }
            }
        }
    }
}
