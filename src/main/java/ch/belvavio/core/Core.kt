/*
 * Core is a process-wide singleton that wires a canvas watch face to the library's services. It
 * stores the engine, starts the wake lock and update requester, and applies the system UI style.
 * onCreate returns Setup, whose enable calls set the feature flags the rest of the app reads.
 * onCreate must run before onTimeTick or setWatchFaceStyle, and enablePremium must run before
 * billing is used. Connector passes second-movement and tap-feedback events to one listener each.
 */
package ch.belvavio.core

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.os.PowerManager
import android.support.wearable.watchface.CanvasWatchFaceService
import android.support.wearable.watchface.WatchFaceStyle
import android.util.Log

import ch.belvavio.core.billing.BillingManager
import ch.belvavio.core.complication.WearOsComplicationsManager
import ch.belvavio.core.enums.NotificationStatus
import ch.belvavio.core.fit.FitManager
import ch.belvavio.core.utils.CorePreferenceHelper.getNotificationStatus
import ch.belvavio.core.utils.CorePreferenceHelper.getScreenTime
import ch.belvavio.core.utils.CorePreferenceHelper.hasPermissionBeenAsked
import ch.belvavio.core.utils.CorePreferenceHelper.isPremium
import ch.belvavio.core.utils.CorePreferenceHelper.permissionHasBeenAsked
import ch.belvavio.core.utils.DataUpdateRequester
import ch.belvavio.core.utils.WakeLockManager

import java.util.Calendar

import kotlinx.coroutines.GlobalScope

object Core {
    private val TAG: String = Core::class.java.simpleName
    /**
     * Assigned in onCreate. setWatchFaceStyle reads it, so calling that method before onCreate
     * throws UninitializedPropertyAccessException.
     */
    lateinit var engine: CanvasWatchFaceService.Engine
    lateinit var updateManager: DataUpdateRequester
    /**
     * Only Setup.enablePremium assigns this. onVisibilityChanged touches it only while
     * premiumEnabled is true, and that flag is set after the assignment.
     */
    lateinit var billingManager: BillingManager
    var showGrid = false
    var gridInterval = 0f
    /**
     * Public read, but only code inside Core can write it; Setup.enableComplications sets it
     * together with useComplications.
     */
    var areComplicationsEnabled = false
        private set
    /**
     * A single Calendar instance created once when Core is first loaded and shared by every
     * reader.
     */
    val calendar: Calendar = Calendar.getInstance()

    /**
     * The engine is stored first because setWatchFaceStyle reads it a few lines later. Returning
     * Setup lets the caller chain its enable calls.
     */
    fun onCreate(context: Context, service: CanvasWatchFaceService, engine: CanvasWatchFaceService.Engine): Setup {
        this.engine = engine
        WakeLockManager.setPowerManager(context.getSystemService(Context.POWER_SERVICE) as PowerManager)
        WakeLockManager.setScreenTime(getScreenTime(context).value)
        setWatchFaceStyle(service)
        updateManager = DataUpdateRequester.getInstance(context)

        return Setup
    }

    /**
     * The visible flag is not read, so purchases are refreshed on every visibility change, shown
     * or hidden, while the stored status is not premium.
     */
    fun onVisibilityChanged(service: CanvasWatchFaceService, visible: Boolean) {
        if (Setup.premiumEnabled) {
            if (!isPremium(service.applicationContext)) {
                Log.d(TAG, "Refreshing purchases from visibility change")
                billingManager.resume()
            }
        }
    }

    fun onTimeTick() = updateManager.onTimeTick()

    @Suppress("UNUSED_PARAMETER")
    fun onAmbientModeChanged(service: CanvasWatchFaceService, inAmbientMode: Boolean) {}

    fun onSurfaceChanged() {}

    /**
     * Maps the stored notification status to two flags. ShowNone hides both the status bar and the
     * indicator, ShowBottom hides only the status bar, ShowTop hides only the indicator, and any
     * other status hides neither.
     */
    fun setWatchFaceStyle(service: CanvasWatchFaceService) {
        val context = service.applicationContext
        val status = getNotificationStatus(context)
        engine.setWatchFaceStyle(
                WatchFaceStyle.Builder(service)
                        .setAcceptsTapEvents(true)
                        .setHideStatusBar(status == NotificationStatus.ShowNone || status == NotificationStatus.ShowBottom)
                        .setHideNotificationIndicator(status == NotificationStatus.ShowNone || status == NotificationStatus.ShowTop)
                        .build()
        )
    }

    object Setup {
        var isAnalog = false
            private set
        var hasNoSecond = false
            private set
        var isDigital = false
            private set
        var useDateFormat = false
            private set
        var useWeather = false
            private set
        var useTimeFormat = false
            private set
        /**
         * Unlike the other flags, this one can be written from outside Setup.
         */
        var useFit = false
        var useComplications = false
            private set
        var useLocation = false
            private set
        var premiumEnabled = false
            private set
        var showFps = false
            private set

        var placesApiKey = ""
            private set

        var isBelvavioApp = true
            private set

        var sku = ""
            private set
        var skus = listOf<String>()

        /**
         * sku is the first list entry, so an empty list throws IndexOutOfBoundsException before
         * any billing manager exists. premiumEnabled is set last, so a failure leaves premium off.
         */
        fun enablePremium(application: Application, skus: List<String>) {
            Setup.skus = skus
            sku = skus[0]
            billingManager = BillingManager.getInstance(application, GlobalScope, skus)

            // Log the stored premium status each time the billing manager calls back
            billingManager.subscribe() {
                val isPremium = isPremium(application)
                Log.d(TAG, "Premium status updated to $isPremium")
            }

            premiumEnabled = true
        }

        fun enableDigital() {
            isDigital = true
            useTimeFormat = true
        }

        /**
         * Calling this with no argument resets hasNoSecond to false, even if an earlier call set
         * it.
         */
        fun enableAnalog(hasNoSecond: Boolean = false) {
            this.hasNoSecond = hasNoSecond
            isAnalog = true
        }

        fun isBelvavioApp(value: Boolean) {
            isBelvavioApp = value
        }

        fun enableDate() {
            useDateFormat = true
        }

        /**
         * Weather always turns on location too.
         */
        fun enableWeather(placesApiKey: String) {
            Setup.placesApiKey = placesApiKey
            useWeather = true
            useLocation = true
        }

        /**
         * The asked flag is saved before the request is made, so later calls never ask again,
         * whatever the user answered. useFit is set in every case.
         */
        fun enableFit(context: Context) {
            if (!hasPermissionBeenAsked(context, "fit permission")) {
                permissionHasBeenAsked(context, "fit permission")
                FitManager(context).askWearFitPermission()
            }
            useFit = true
        }

        /**
         * Writes Core's own grid fields, not fields of Setup.
         */
        fun showGrid(interval: Float) {
            showGrid = true
            gridInterval = interval
        }

        fun showFps() {
            showFps = true
        }

        /**
         * The component name is stored on the complications manager singleton.
         */
        fun enableComplications(context: Context, componentName: ComponentName) {
            useComplications = true
            WearOsComplicationsManager.getInstance(context).componentName = componentName
            areComplicationsEnabled = true
        }
    }

    /**
     * Each event keeps one listener. Connecting again replaces the old one. Firing an event with
     * no listener does nothing and returns null.
     */
    object Connector {
        interface IOnSecondMovementUpdated {
            fun onSecondMovementUpdated()
        }

        private var secondMovementUpdateListener: IOnSecondMovementUpdated? = null

        fun connectToSecondMovement(listener: IOnSecondMovementUpdated) {
            secondMovementUpdateListener = listener
        }
         fun updateSecondMovement() = secondMovementUpdateListener?.onSecondMovementUpdated()


        interface IOnTapFeedbackChanged {
            fun onTapFeedbackChanged()
        }

        private var tapFeedbackChangedListener: IOnTapFeedbackChanged? = null

        fun connectToTapFeedbackChanged(listener: IOnTapFeedbackChanged) {
            tapFeedbackChangedListener = listener
        }

        fun onTapFeedbackChanged() = tapFeedbackChangedListener?.onTapFeedbackChanged()
    }
}
