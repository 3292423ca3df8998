/*
 * Runs the digital watch face: on creation the engine sets up the shared core services, and on
 * each surface change it builds a PainterManager to which it hands drawing, taps and ambient
 * switches. Settings arrive as Wear data items. The engine reads request_id from the config item
 * and calls the matching PainterManager update, using the same id constants the settings screen
 * passes to updateConfigDataItem. painterManager is lateinit, so every handler that uses it
 * depends on onSurfaceChanged having run first.
 */
package ch.belvavio.toggle

import android.content.ComponentName
import android.graphics.Canvas
import android.graphics.Rect
import android.support.wearable.watchface.WatchFaceService
import android.util.Log
import android.view.SurfaceHolder
import ch.belvavio.core.AbstractCanvasWatchFaceService
import ch.belvavio.core.Core
import ch.belvavio.core.config.CONFIG_NOTIF_DISPLAY
import ch.belvavio.core.config.CONFIG_TIME_FORMAT
import ch.belvavio.toggle.config.CONFIG_AMBIENT_MODE
import ch.belvavio.toggle.config.CONFIG_COLOR_RESULT
import ch.belvavio.toggle.config.CONFIG_DISPLAY_MODE_CHANGE
import ch.belvavio.toggle.config.CONFIG_DISPLAY_MODE_LAYOUT
import ch.belvavio.toggle.config.PreferencesManagerCustom
import ch.belvavio.toggle.config.complication.ComplicationUtility
import ch.belvavio.toggle.painter.PainterManager
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMapItem

/** The face's premium sku, also switched on by the settings screen. */
const val PREMIUM_SKU = "toggle_premium"

class MyWatchFace : AbstractCanvasWatchFaceService() {
    private val TAG = javaClass.simpleName
    /**
     * Shared by all engine callbacks; reading it before the first onSurfaceChanged throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var painterManager: PainterManager

    override fun onCreateEngine(): Engine {
        return Engine()
    }

    inner class Engine : AbstractCanvasWatchFaceService.Engine(true),
        DataClient.OnDataChangedListener {

        override fun onCreate(holder: SurfaceHolder) {
            super.onCreate(holder)

            // Hands Core the app context, this service and this engine; the Setup calls below then
            // switch on digital time, the purchase check for PREMIUM_SKU and complications for
            // this service's own component.
            Core.onCreate(applicationContext, this@MyWatchFace, this)
            Core.Setup.enableDigital()
            Core.Setup.enablePremium(application, listOf(PREMIUM_SKU))
            Core.Setup.enableComplications(
                applicationContext,
                ComponentName(applicationContext, MyWatchFace::class.java)
            )
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            // initiate
            ComplicationUtility.initiateComplications(applicationContext, this)
            // A new PainterManager is built on every surface change, replacing the previous one
            // and any state it held.
            painterManager = PainterManager(applicationContext)
        }

        override fun onDraw(canvas: Canvas, bounds: Rect) {
            super.onDraw(canvas, bounds)
            painterManager.onDraw(canvas)
        }

        override fun onTapCommand(tapType: Int, x: Int, y: Int, eventTime: Long) {
            super.onTapCommand(tapType, x, y, eventTime)

            // Only full taps reach the painter; touch and touch-cancel events fall through the
            // when with no action.
            when (tapType) {
                WatchFaceService.TAP_TYPE_TAP -> {
                    painterManager.onTap(x, y)
                }
            }
        }

        override fun onAmbientModeChanged(inAmbientMode: Boolean) {
            super.onAmbientModeChanged(inAmbientMode)
            painterManager.onAmbientModeChanged(inAmbientMode)
        }

        /**
         * Events are handled one by one in buffer order; deleted items and any path other than the
         * config item are skipped.
         */
        override fun onDataChanged(dataEventBuffer: DataEventBuffer) {
            Log.i(TAG, "on data changed")
            dataEventBuffer.forEach {
                val dataItem = it.dataItem
                when (it.type) {
                    DataEvent.TYPE_CHANGED -> {
                        when (dataItem.uri.path) {
                            // Only the config data item is handled
                            "/settings/config/" -> {
                                DataMapItem.fromDataItem(it.dataItem).dataMap.apply {
                                    Log.i(TAG, "received data with id ${getInt("request_id")}")
                                    // The data map carries only the request id, so each branch
                                    // tells the painter which setting changed rather than passing
                                    // a value; for example id CONFIG_AMBIENT_MODE (300) calls
                                    // updateAmbientMode, and an id with no branch does nothing.
                                    when (getInt("request_id")) {
                                        CONFIG_TIME_FORMAT -> {
                                            painterManager.updateTimeFormat()
                                        }
                                        CONFIG_COLOR_RESULT -> {
                                            painterManager.updateTheme()
                                        }
                                        CONFIG_DISPLAY_MODE_CHANGE -> painterManager.updateTapInteraction()
                                        CONFIG_DISPLAY_MODE_LAYOUT -> {
                                            // The layout is not in the data item, so it is read
                                            // from local preferences, which the settings screen
                                            // changes through toggleLayout before sending this id.
                                            val currentMode =
                                                PreferencesManagerCustom.getCurrentMode(
                                                    applicationContext
                                                )
                                            painterManager.setWatchMode(currentMode)
                                        }
                                        CONFIG_AMBIENT_MODE -> painterManager.updateAmbientMode()
                                        // Notification display is a core setting, so the watch
                                        // face style is reapplied through Core rather than the
                                        // painter.
                                        CONFIG_NOTIF_DISPLAY -> Core.setWatchFaceStyle(this@MyWatchFace)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
