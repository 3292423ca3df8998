/*
 * Base watch face service whose engine keeps a calendar in step with the clock and time zone,
 * repaints on a frame-paced ticker while interactive, and forwards lifecycle, tap and complication
 * events to Core and a complications manager. onCreate must run first: it sets the handler,
 * reference bitmap, calendar and complications manager that every later callback reads. Visibility
 * and ambient changes register receivers and the data client, then restart the ticker. Each tick
 * message reaches handleUpdateTimeMessage through EngineHandler, which invalidates and schedules
 * the next tick. The base onDraw only syncs the calendar to TimeManager, so subclass engines do
 * the drawing.
 */
package ch.belvavio.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.wearable.complications.ComplicationData
import android.support.wearable.watchface.CanvasWatchFaceService
import android.support.wearable.watchface.WatchFaceService
import android.util.Log
import android.view.SurfaceHolder

import ch.belvavio.core.complication.WearOsComplicationsManager
import ch.belvavio.core.painter.Scale
import ch.belvavio.core.permission.PermissionManager
import ch.belvavio.core.provider.BatteryDataProvider
import ch.belvavio.core.utils.CorePreferenceHelper
import ch.belvavio.core.utils.FrameRateManager
import ch.belvavio.core.utils.TimeManager

import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.Wearable

import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.TimeZone

/**
 * Handle domain to draw on canvas and life cycle
 */
abstract class AbstractCanvasWatchFaceService : CanvasWatchFaceService() {
    private val TAG: String = javaClass.simpleName

    override fun onCreateEngine(): Engine {
        return Engine()
    }

    /**
     * Holds the engine weakly, so a queued delayed message does not keep a destroyed engine alive.
     * Messages that arrive after the engine is collected are dropped.
     */
    private class EngineHandler(reference: Engine) : Handler(Looper.getMainLooper()) {
        private val weakReference: WeakReference<Engine> = WeakReference(reference)

        override fun handleMessage(msg: Message) {
            val engine: Engine? = weakReference.get()
            if (engine != null) {
                if (msg.what == MSG_UPDATE_TIME) {
                    engine.handleUpdateTimeMessage()
                }
            }
        }
    }

    // region Engine
    open inner class Engine(useHardwareCanvas: Boolean = false) : CanvasWatchFaceService.Engine(useHardwareCanvas), DataClient.OnDataChangedListener {

        /**
         * Runs when the system time zone changes and redraws with the new zone. It is registered
         * only while the face is visible.
         */
        private val timeZoneReceiver: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                calendar.timeZone = TimeZone.getDefault()
                invalidate()
            }
        }

        /**
         * These flags keep register and unregister calls balanced. Repeated visibility events
         * therefore never register a receiver twice or unregister one that is not registered.
         */
        private var registeredTimeZoneReceiver = false
        private var registeredWearBatteryReceiver = false

        /**
         * Set in onCreate and refreshed on every onDraw. Subclass engines read it when they draw.
         */
        protected lateinit var calendar: Calendar

        private var ambient = false
        private var lowBitAmbient = false
        private var burnInProtection = false

        private lateinit var referenceBitmap: Bitmap

        private lateinit var updateTimeHandler: EngineHandler

        override fun onCreate(holder: SurfaceHolder) {
            super.onCreate(holder)
            wearOsComplicationsManager = WearOsComplicationsManager.getInstance(applicationContext)

            updateTimeHandler = EngineHandler(this)

            // Only the width of this bitmap is used, in onSurfaceChanged, to derive
            // Scale.scaleFactor.
            referenceBitmap = BitmapFactory.decodeResource(resources, R.drawable.reference)
            calendar = Calendar.getInstance()
        }

        override fun onDestroy() {
            unregisterDataClient()
            // Drops any pending tick, so the handler does not call back into a destroyed engine.
            updateTimeHandler.removeMessages(MSG_UPDATE_TIME)
            super.onDestroy()
        }

        /**
         * The complications manager is consulted only when Core.Setup.useComplications is on. Both
         * ambient flags default to false when the bundle lacks them.
         */
        override fun onPropertiesChanged(properties: Bundle) {
            super.onPropertiesChanged(properties)
            if (Core.Setup.useComplications) {
                wearOsComplicationsManager.onPropertiesChanged(properties)
            }
            lowBitAmbient = properties.getBoolean(WatchFaceService.PROPERTY_LOW_BIT_AMBIENT, false)


            burnInProtection = properties.getBoolean(WatchFaceService.PROPERTY_BURN_IN_PROTECTION, false)
        }

        override fun onTimeTick() {
            super.onTimeTick()
            Core.onTimeTick()
            invalidate()
        }

        /**
         * Ticking runs only in interactive mode, so entering ambient stops the ticker and leaving
         * it restarts the ticker.
         */
        override fun onAmbientModeChanged(inAmbientMode: Boolean) {
            super.onAmbientModeChanged(inAmbientMode)
            ambient = inAmbientMode
            if (Core.Setup.useComplications) {
                wearOsComplicationsManager.onAmbientModeChanged(inAmbientMode)
            }
            if (isInAmbientMode) {
                registerDataClient()
            }
            updateTimer()
        }

        /**
         * Scale is shared state read by the painters. It maps coordinates from the reference
         * bitmap to the screen. For example, a 390 px surface with a 454 px wide reference gives a
         * center of 195 and a factor of about 0.859.
         */
        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            Scale.centerX = width.toFloat() / 2F
            Scale.centerY = height.toFloat() / 2F
            Scale.scaleFactor = width.toFloat() / referenceBitmap.width
            Core.onSurfaceChanged()
        }

        override fun onDraw(canvas: Canvas, bounds: Rect) {
            // Resyncs the calendar to TimeManager on every frame, so subclass draws that call
            // super first see the current time.
            calendar.timeInMillis = TimeManager.currentTime
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)

            // Core is told about visibility changes before receivers are registered or dropped.
            Core.onVisibilityChanged(this@AbstractCanvasWatchFaceService, visible)
            if (visible) {
                registerReceiver()
                registerDataClient()
                // Update time zone in case it changed while we weren't visible.
                calendar.timeZone = TimeZone.getDefault()

                if (Core.Setup.useLocation) {
                    checkForLocationPermission()
                }

                invalidate()
            } else {
                unregisterReceiver()
            }

            updateTimer()
        }

        //region Life cycle
        private fun checkForLocationPermission() {
            // The permission request is made only when three conditions all hold: the
            // custom_place_status flag is unset, the location permission is not granted, and the
            // location_permission_flag flag is unset.
            if (!CorePreferenceHelper.isFlagSet(applicationContext, "custom_place_status")
                    && !PermissionManager.isLocationPermissionGranted(applicationContext)
                    && !CorePreferenceHelper.isFlagSet(applicationContext, "location_permission_flag")) {
                PermissionManager.askLocationPermission(applicationContext)
            }
        }

        private fun registerReceiver() {
            if (!registeredTimeZoneReceiver) {
                Log.d(TAG, "TimezoneReceiver registered")
                registeredTimeZoneReceiver = true
                val filter = IntentFilter(Intent.ACTION_TIMEZONE_CHANGED)

                this@AbstractCanvasWatchFaceService.registerReceiver(timeZoneReceiver, filter)
            }

            if (!registeredWearBatteryReceiver) {
                Log.d(TAG, "BatteryReceiver registered")
                registeredWearBatteryReceiver = true
                val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)

                // BatteryDataProvider is itself the receiver, so it is registered as an object
                // rather than as an instance owned by this engine.
                this@AbstractCanvasWatchFaceService.registerReceiver(BatteryDataProvider, filter)
            }
        }

        private fun unregisterReceiver() {
            if (registeredTimeZoneReceiver) {
                registeredTimeZoneReceiver = false
                this@AbstractCanvasWatchFaceService.unregisterReceiver(timeZoneReceiver)
            }


            if (registeredWearBatteryReceiver) {
                registeredWearBatteryReceiver = false
                this@AbstractCanvasWatchFaceService.unregisterReceiver(BatteryDataProvider)
            }
        }
        //endregion Life cycle

        //region Ticker
        private fun updateTimer() {
            // Clearing first ensures at most one tick chain is pending. A second chain would
            // double the redraw rate.
            updateTimeHandler.removeMessages(MSG_UPDATE_TIME)
            if (shouldTimerBeRunning()) {
                updateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME)
            }
        }


        /**
         * True only while the face is visible and interactive. Ambient redraws come from
         * onTimeTick instead.
         */
        private fun shouldTimerBeRunning(): Boolean {
            return isVisible && !ambient
        }

        /**
         * Called on the main looper through EngineHandler. Each call redraws once and then queues
         * at most one follow-up tick.
         */
        fun handleUpdateTimeMessage() {
            invalidate()
            if (shouldTimerBeRunning()) {
                val timeMs = FrameRateManager.frameDuration().toLong()
                // This aligns the next tick to a multiple of the frame duration. For example, with
                // a 33 ms frame and a current time of 1000 ms, 1000 % 33 is 10, so the delay is 23
                // ms and the next tick lands at 1023 ms, which is 31 × 33.
                val delayMs = timeMs - TimeManager.currentTime % timeMs
                updateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs)
            }
        }
        //endregion Ticker

        //region User interaction
        override fun onTapCommand(tapType: Int, x: Int, y: Int, eventTime: Long) {
            // Only single taps are handled. Other tap types are ignored and do not reach the
            // superclass.
            if (tapType == WatchFaceService.TAP_TYPE_TAP) {
                super.onTapCommand(tapType, x, y, eventTime)
                // Logs both the position divided by Scale.scaleFactor, which is in
                // reference-bitmap units, and the raw screen position.
                Log.d(TAG, "Tapped on ${x / Scale.scaleFactor} (at scale: $x) : ${y / Scale.scaleFactor} (at scale: $y)")
                if (Core.Setup.useComplications) {
                    wearOsComplicationsManager.onTapCommand(x, y)
                }
                if (CorePreferenceHelper.shouldShowTap(applicationContext)) {
                        // Routes a tick through the handler, which redraws and, while the timer
                        // should run, schedules the next frame. The pending tick is dropped first,
                        // so the tap never starts a second chain.
                        updateTimeHandler.removeMessages(MSG_UPDATE_TIME)
                        updateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 0)
                }
                invalidate()
            }
        }
        //endregion User interaction

        //region complications
        protected lateinit var wearOsComplicationsManager: WearOsComplicationsManager

        /**
         * Hands the update to the complications manager without checking
         * Core.Setup.useComplications, and then redraws.
         */
        override fun onComplicationDataUpdate(watchFaceComplicationId: Int, data: ComplicationData?) {
            wearOsComplicationsManager.onComplicationDataUpdate(watchFaceComplicationId, data)
            invalidate()
        }
        //endregion complications

        private fun registerDataClient() {
            // Adds this engine as a data listener. The completion callback only logs, whether or
            // not the add succeeded.
            Wearable.getDataClient(this@AbstractCanvasWatchFaceService)
                    .addListener(this)
                    .addOnCompleteListener { Log.d(TAG, "added listener successfully") }
        }

        /**
         * Called from onDestroy, so the data client stops delivering events to this engine.
         */
        private fun unregisterDataClient() {
            Wearable.getDataClient(this@AbstractCanvasWatchFaceService)
                    .removeListener(this)
                    .addOnCompleteListener { Log.d(TAG, "removed listener successfully") }
        }

        // Data items are not handled by the base engine.
        override fun onDataChanged(dataEventBuffer: DataEventBuffer) {
        }
    }
    // endregion Engine

    companion object {
        /**
         * The only message type EngineHandler acts on. Messages with any other value are ignored.
         */
        private const val MSG_UPDATE_TIME = 0
    }
}
