/*
 * Tests the toggle watch face engine as a running face. Each test starts a face through TestWatch
 * and calls engine callbacks directly: taps, ambient changes, time ticks, complication data and
 * visibility. It then lets the main looper run and reads pixels from the face holder's 454 px
 * bitmap in fixed regions defined in the companion. Settings reach the engine by writing
 * preferences and sending data items with ConfigResultHandler or DataSender. awaitDelivery blocks
 * until a data item has been delivered. Frame timing is checked with
 * FrameRateManager.frameDuration and with msToNextFrame, which paints a sentinel colour and idles
 * until the face draws over it.
 */
package ch.belvavio.toggle

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.BatteryManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.wearable.complications.ComplicationData
import android.support.wearable.complications.ComplicationHelperActivity
import android.support.wearable.watchface.WatchFaceService
import ch.belvavio.SettingsScreen
import ch.belvavio.TestWatch
import ch.belvavio.WatchTest
import ch.belvavio.core.AbstractCanvasWatchFaceService
import ch.belvavio.core.complication.ComplicationId
import ch.belvavio.core.complication.WearOsComplicationsManager
import ch.belvavio.core.config.ConfigResultHandler
import ch.belvavio.core.dataflow.DataSender
import ch.belvavio.core.enums.NotificationStatus
import ch.belvavio.core.enums.ScreenTime
import ch.belvavio.core.enums.TimeFormat
import ch.belvavio.core.provider.BatteryDataProvider
import ch.belvavio.core.utils.CorePreferenceHelper
import ch.belvavio.core.utils.FrameRateManager
import ch.belvavio.toggle.config.ConfigActivityHolder
import ch.belvavio.toggle.config.PreferencesManagerCustom
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.Wearable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.util.ReflectionHelpers
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MyWatchFaceTest : WatchTest() {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun watchFaceStyleFollowsTheNotificationSetting() {
        // 4 = ShowNone hides the status bar and the notification indicator
        CorePreferenceHelper.saveNotificationStatus(context, NotificationStatus.ShowNone)
        face = TestWatch.startFace()
        // The style is read from the engine after start, so it already reflects the notification
        // setting saved before the face was created.
        val style = face!!.engine.watchFaceStyle
        assertTrue(style.acceptsTapEvents)
        assertTrue(style.hideStatusBar)
        assertTrue(style.hideNotificationIndicator)
    }

    @Test
    fun creatingTheEngineHoldsTheWakeLockForTheStoredScreenTime() {
        CorePreferenceHelper.saveScreenTime(context, ScreenTime.Time10)
        // The face is not visible, so the lock comes from creating the engine and not from
        // becoming visible.
        face = TestWatch.startFace(visible = false)
        val lock = ShadowPowerManager.getLatestWakeLock()
        TestWatch.idle(9_000)
        // Still held after 9 s of looper time and released by 11 s, which brackets the 10 s
        // setting.
        assertTrue(lock.isHeld)
        TestWatch.idle(2_000)
        assertFalse(lock.isHeld)
    }

    // The digital face, vertical by default, theme 901, AM/PM in 12-hour format
    @Test
    fun drawsTheDigitalFaceVerticalInTheme901WithAmPmIn12h() {
        CorePreferenceHelper.saveTimeFormat(context, TimeFormat.Format12)
        face = TestWatch.startFace()
        // Running past one second lets at least one frame at the default 1 s rate be drawn.
        face!!.run(1100)
        assertEquals(0xFF1C1C1C.toInt(), bitmap.getPixel(227, 140)) // centre circle
        assertEquals(0xFFC8C8C8.toInt(), bitmap.getPixel(60, 227)) // divider left of it
        assertTrue(count(TOP, Color.WHITE) > 30) // hours above the minutes
        assertEquals(0, count(LEFT, Color.WHITE))
        assertTrue(count(BOTTOM, SECOND_GREY) > 30) // seconds below
        assertTrue(count(MIDDLE, 0xFFC8C8C8.toInt()) > 200) // minutes
        // Counts pixels in the AM/PM box that differ from the circle colour, so any drawn text
        // counts.
        assertTrue(count(AM_PM) { it != 0xFF1C1C1C.toInt() } > 10) // AM/PM under them
    }

    // A tap on the time flips the layout, with the fade, and moves the complications
    @Test
    fun tapOnTheTimeWithChangeOnTapFlipsTheLayoutAndMovesTheComplications() {
        pref(R.string.key_should_change_on_tap, "on")
        face = TestWatch.startFace()
        // Slot angles in the vertical layout. After the flip the slots sit at 60, 120, 240 and
        // 300°.
        assertSlots(30, 150, 210, 330)
        tap(227, 227)
        assertEquals("horizontal", layout())
        // 1000 / 60 in integer ms.
        assertEquals(16, FrameRateManager.frameDuration()) // the fade runs at 60 fps
        assertSlots(60, 120, 240, 300)
        // Three seconds let the fade finish and the frame rate fall back to one per second.
        face!!.run(3000)
        assertEquals(1000, FrameRateManager.frameDuration())
        assertTrue(count(LEFT, Color.WHITE) > 30) // hours now left of the minutes
        assertEquals(0, count(TOP, Color.WHITE))
        assertEquals(0xFFC8C8C8.toInt(), bitmap.getPixel(227, 60)) // divider above the circle
    }

    @Test
    fun nothingFlipsWithChangeOnTapOffOrOnATapBesideTheTime() {
        face = TestWatch.startFace()
        tap(227, 227)
        assertEquals("vertical", layout())
        pref(R.string.key_should_change_on_tap, "on")
        // The config item is delivered before the next taps, so the stored preference is in effect
        // when they arrive.
        awaitDelivery { ConfigResultHandler.updateConfigDataItem(context, 210) }
        tap(400, 227) // beside the minutes, where the horizontal layout puts the seconds
        assertEquals("vertical", layout())
        tap(227, 80) // on the hours
        assertEquals("horizontal", layout())
    }

    // Tap feedback
    @Test
    fun aTapPlaysTheFeedbackSequenceAtTheTapPointWhileShowTapIsOn() {
        face = TestWatch.startFace()
        // The top-left 30 px corner is clear before any tap.
        assertEquals(0, count(Rect(0, 0, 30, 30)) { Color.alpha(it) > 0 }) // nothing plays before a tap
        val around = Rect(300, 30, 360, 90)
        tap(330, 60)
        assertTrue(count(around) { Color.alpha(it) > 0 } > 0)
        tap(330, 60)
        tap(330, 60)
        // Three quick taps still leave one frame message in the queue, not three.
        assertEquals(1, pendingTicks()) // each tap restarts the one chain of frames
        // About 204 ms, after which the feedback has cleared and the rate is back at 1 s.
        face!!.run(12 * 17) // twelve frames at 60 fps
        assertEquals(0, count(around) { Color.alpha(it) > 0 })
        assertEquals(1000, FrameRateManager.frameDuration())
        // With show-tap off, a tap draws nothing and leaves the frame rate at one per second.
        CorePreferenceHelper.saveShowTap(context, false)
        tap(330, 60)
        assertEquals(0, count(around) { Color.alpha(it) > 0 })
        assertEquals(1000, FrameRateManager.frameDuration())
    }

    // Ambient shows the time only, redrawn on time ticks; leaving it restarts the ticker
    @Test
    fun ambientDrawsOnlyTheTimeOnTimeTicksAndLeavingItRestartsTheTicker() {
        face = TestWatch.startFace()
        // Data is given before entering ambient, so the slot's bounds exist and can be checked for
        // emptiness there.
        val slot = giveData(ComplicationId.TOP_RIGHT)
        face!!.engine.onAmbientModeChanged(true)
        TestWatch.idle()
        // msToNextFrame is capped at 3000, so this means no redraw came within 3 s.
        assertTrue(msToNextFrame() >= 3000) // no per-frame ticker
        face!!.engine.onTimeTick()
        TestWatch.idle()
        assertTrue(count(Rect(60, 170, 394, 285)) { Color.alpha(it) > 0 } > 100) // "HH  mm"
        listOf(TOP, BOTTOM, slot).forEach { assertEquals(0, count(it) { p -> Color.alpha(p) > 0 }) }
        assertEquals(0, Color.alpha(bitmap.getPixel(227, 140))) // no circle
        assertEquals(0, Color.alpha(bitmap.getPixel(60, 227))) // no divider
        face!!.engine.onAmbientModeChanged(false)
        TestWatch.idle()
        // Leaving ambient brings the next frame within one second.
        assertTrue(msToNextFrame() in 1..1000)
        assertTrue(count(BOTTOM, SECOND_GREY) > 30)
    }

    // A row chosen in the settings reaches the visible face through the data layer
    @Test
    fun aThemeChosenInTheSettingsReachesTheVisibleFace() {
        CorePreferenceHelper.savePremiumStatus(context, true) // Color is a premium row
        face = TestWatch.startFace()
        val activity = SettingsScreen.open()
        SettingsScreen.tap(activity, "Color")
        // The theme row's tap sends the data item, so it is wrapped in awaitDelivery.
        awaitDelivery { SettingsScreen.tap(activity, "Milano Red") }
        face!!.run(1100)
        assertTrue(count(MIDDLE, 0xFFFF8A80.toInt()) > 200) // minutes in 902's colour
        assertTrue(count(TOP, 0xFFE0201B.toInt()) > 30) // hours in 902's primary colour
        face!!.engine.onAmbientModeChanged(true)
        face!!.engine.onTimeTick()
        TestWatch.idle()
        // the ambient time's outline too
        assertTrue(count(Rect(60, 170, 394, 285)) { Color.alpha(it) > 0 && Color.red(it) > 150 && Color.green(it) < 80 } > 100)
    }

    @Test
    fun configMessagesUpdateThePaintersOnlyForTheirIdOnTheConfigPath() {
        CorePreferenceHelper.saveTimeFormat(context, TimeFormat.Format12)
        face = TestWatch.startFace()
        CorePreferenceHelper.saveTimeFormat(context, TimeFormat.Format24)
        CorePreferenceHelper.saveNotificationStatus(context, NotificationStatus.ShowBottom)
        // Only the style changes with this item. The status bar hides while the indicator shows.
        // The 24-hour format saved above is not applied yet, as the AM/PM check below shows.
        awaitDelivery { ConfigResultHandler.updateConfigDataItem(context, 12) }
        // 12 restyles the running face, and only that
        assertTrue(face!!.engine.watchFaceStyle.hideStatusBar)
        assertFalse(face!!.engine.watchFaceStyle.hideNotificationIndicator)
        // The same id sent on another path leaves the painters untouched, so AM/PM is still drawn.
        awaitDelivery { DataSender("/settings/other/", DataMap().apply { putInt("request_id", 11) }, context).start() }
        face!!.run(1100)
        assertTrue(count(AM_PM) { it != 0xFF1C1C1C.toInt() } > 10)
        // Sent on the config path, this id makes the face drop AM/PM.
        awaitDelivery { ConfigResultHandler.updateConfigDataItem(context, 11) }
        face!!.run(1100)
        assertEquals(0, count(AM_PM) { it != 0xFF1C1C1C.toInt() })

        pref(R.string.key_time_showing_mode, "horizontal")
        // After this item and the fade, the hours sit left of the minutes and the slots move to
        // the horizontal angles.
        awaitDelivery { ConfigResultHandler.updateConfigDataItem(context, 220) }
        face!!.run(3000)
        assertTrue(count(LEFT, Color.WHITE) > 30)
        assertSlots(60, 120, 240, 300)

        pref(R.string.key_ambient_mode, "Full")
        awaitDelivery { ConfigResultHandler.updateConfigDataItem(context, 300) }
        // Set after the Full ambient preference, and checked once the face is in ambient.
        val slot = giveData(ComplicationId.TOP_RIGHT)
        face!!.engine.onAmbientModeChanged(true)
        face!!.engine.onTimeTick()
        TestWatch.idle()
        assertTrue(count(slot) { Color.alpha(it) > 0 } > 50) // complications drawn in ambient
        // The drawable itself is switched to ambient mode, not only drawn there.
        assertTrue(WearOsComplicationsManager.getInstance(context).getDrawableFromId(ComplicationId.TOP_RIGHT.value).isInAmbientMode)
    }

    // Complications
    @Test
    fun complicationsSitAtTheDiagonalsDrawTheirDataAndAnswerTaps() {
        val properties = Bundle().apply {
            // Both properties are passed at engine creation and must reach every complication
            // drawable, as checked at the end.
            putBoolean(WatchFaceService.PROPERTY_LOW_BIT_AMBIENT, true)
            putBoolean(WatchFaceService.PROPERTY_BURN_IN_PROTECTION, true)
        }
        face = TestWatch.startFace(properties = properties)
        assertEquals(setOf(6, 7, 8, 9), face!!.engine.activeComplications.toSet())
        assertSlots(30, 150, 210, 330)
        // A tap on a slot with a tap action must start this intent's activity.
        val action = PendingIntent.getActivity(context, 0, Intent(context, ConfigActivityHolder::class.java), PendingIntent.FLAG_IMMUTABLE)
        val slot = giveData(ComplicationId.TOP_RIGHT, ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT).setShortText("42").setTapAction(action).build())
        // A tap on a slot with no permission must start ComplicationHelperActivity instead.
        val locked = giveData(ComplicationId.TOP_LEFT, ComplicationData.Builder(ComplicationData.TYPE_NO_PERMISSION).build())
        face!!.run(1100)
        assertTrue(count(slot) { Color.alpha(it) > 0 } > 100)

        tap(slot.centerX(), slot.centerY())
        // nextStartedActivity removes the intent it returns, so the second check sees only the
        // second tap.
        assertEquals(ConfigActivityHolder::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        tap(locked.centerX(), locked.centerY())
        assertEquals(ComplicationHelperActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        val manager = WearOsComplicationsManager.getInstance(context)
        manager.getComplicationsIds().map { manager.getDrawableFromId(it.value) }.forEach {
            assertTrue(it.isLowBitAmbient && it.isBurnInProtection)
        }
    }

    // Visibility
    @Test
    fun whileVisibleTheTickerRunsAtTheFrameRateAndTheReceiversListen() {
        // The broadcasts change the default zone, so it is restored in finally even if an
        // assertion fails.
        val zone = TimeZone.getDefault()
        try {
            face = TestWatch.startFace()
            // 50 fps means a 20 ms frame.
            FrameRateManager.setFrameRate("test", 50)
            // The first measurement is dropped so the loop below starts right after a frame.
            msToNextFrame()
            repeat(5) { assertTrue(msToNextFrame() <= 20) } // (the frame clock is the host's, not the looper's)
            broadcastBatteryAndZone(57, "Asia/Tokyo")
            assertEquals(57, BatteryDataProvider.getValue())
            assertEquals("Asia/Tokyo", engineCalendar().timeZone.id)

            face!!.engine.onVisibilityChanged(false)
            // Once hidden, no frame comes within the 3 s cap.
            assertTrue(msToNextFrame() >= 3000)
            broadcastBatteryAndZone(12, "Pacific/Auckland")
            // The battery and zone broadcasts sent while hidden change nothing, so both values
            // still come from the visible period.
            assertEquals(57, BatteryDataProvider.getValue())
            assertEquals("Asia/Tokyo", engineCalendar().timeZone.id)
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val bitmap: Bitmap get() = face!!.holder.bitmap

    /**
     * Counts pixels in the rectangle whose right and bottom edges are exclusive.
     */
    private fun count(r: Rect, test: (Int) -> Boolean): Int {
        var n = 0
        for (x in r.left until r.right) for (y in r.top until r.bottom) if (test(bitmap.getPixel(x, y))) n++
        return n
    }

    private fun count(r: Rect, color: Int) = count(r) { it == color }

    private fun tap(x: Int, y: Int) {
        face!!.engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, x, y, 0)
        // Runs the looper so the tap's redraws and state changes are done before the caller
        // checks.
        TestWatch.idle()
    }

    private fun pref(key: Int, value: String) = PreferencesManagerCustom.setValue(context, context.getString(key), value)

    /**
     * Returns "vertical" when the layout preference has never been set.
     */
    private fun layout() = PreferencesManagerCustom.getValue(context, context.getString(R.string.key_time_showing_mode), "vertical")

    private fun giveData(
        id: ComplicationId,
        data: ComplicationData = ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT).setShortText("42").build()
    ): Rect {
        // The engine receives the data first, and then the slot's current bounds are read.
        face!!.engine.onComplicationDataUpdate(id.value, data)
        // Copies the bounds so a later layout change does not move the returned rectangle.
        return Rect(WearOsComplicationsManager.getInstance(context).getDrawableFromId(id.value).bounds)
    }

    /** Each slot's 80 px square is centred 180 px from the centre at the given angle (counter-clockwise from 3 o'clock). */
    private fun assertSlots(vararg degrees: Int) {
        val manager = WearOsComplicationsManager.getInstance(context)
        // Angles are matched in this slot order.
        listOf(ComplicationId.TOP_RIGHT, ComplicationId.TOP_LEFT, ComplicationId.BOTTOM_LEFT, ComplicationId.BOTTOM_RIGHT)
            .forEachIndexed { i, id ->
                val b = manager.getDrawableFromId(id.value).bounds
                val a = Math.toRadians(degrees[i].toDouble())
                assertEquals(80, b.width())
                // Screen y grows downward, so the sine is subtracted from 227. At 30° the centre
                // is near (382.9, 137). One pixel of error is allowed in each axis.
                assertTrue("$id at $b", abs(b.exactCenterX() - 227 - 180 * cos(a)) <= 1 && abs(b.exactCenterY() - 227 + 180 * sin(a)) <= 1)
            }
    }

    /** Runs [send] and lets the data item it puts reach every listener (the engine's first). */
    private fun awaitDelivery(send: () -> Unit) {
        var delivered = false
        // Registered before send runs, so a delivery cannot happen before the listener is there.
        val listener = DataClient.OnDataChangedListener { delivered = true }
        Wearable.getDataClient(context).addListener(listener)
        send()
        // Waits up to about 2 s of sleeps, idling the looper between checks.
        repeat(400) { if (!delivered) { Thread.sleep(5); TestWatch.idle() } }
        Wearable.getDataClient(context).removeListener(listener)
        // The listener is removed before the assertion, so a failure does not leave it attached.
        assertTrue(delivered)
    }

    /** Milliseconds until the face next draws (each frame first clears the whole surface), at most 3 s. */
    private fun msToNextFrame(): Int {
        // Magenta is the sentinel colour. Only a new frame, which clears the surface, replaces the
        // corner pixel.
        bitmap.eraseColor(Color.MAGENTA)
        var ms = 0
        while (bitmap.getPixel(453, 453) == Color.MAGENTA && ms < 3000) {
            // Advances the looper in 4 ms steps, so the result is accurate to 4 ms.
            TestWatch.idle(4)
            ms += 4
        }
        return ms
    }

    /** The engine's frame ticks waiting in the main looper's queue. */
    private fun pendingTicks(): Int {
        // Reads the engine's frame handler and walks the main queue's linked message list by
        // reflection, counting the messages addressed to that handler.
        val handler = ReflectionHelpers.getField<Handler>(face!!.engine, "updateTimeHandler")
        var message = ReflectionHelpers.getField<Message?>(Looper.getMainLooper().queue, "mMessages")
        var n = 0
        while (message != null) {
            if (message.target == handler) n++
            message = ReflectionHelpers.getField<Message?>(message, "next")
        }
        return n
    }

    private fun broadcastBatteryAndZone(level: Int, zone: String) {
        // The battery level is broadcast first, then the default zone is changed and announced,
        // and the looper runs so the receivers handle both.
        context.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level))
        TimeZone.setDefault(TimeZone.getTimeZone(zone))
        context.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED))
        TestWatch.idle()
    }

    /**
     * Reflection reads the engine's private calendar to see which zone it uses.
     */
    private fun engineCalendar() = AbstractCanvasWatchFaceService.Engine::class.java.getDeclaredField("calendar")
        .apply { isAccessible = true }.get(face!!.engine) as Calendar

    private companion object {
        // Regions of the 454 px face: the hour/second boxes of each layout, the minutes and AM/PM
        val TOP = Rect(160, 20, 300, 112)
        val BOTTOM = Rect(160, 340, 300, 425)
        /**
         * The hour box in the horizontal layout.
         */
        val LEFT = Rect(0, 180, 118, 275)
        val MIDDLE = Rect(150, 170, 304, 280)
        val AM_PM = Rect(190, 282, 264, 318)
        /**
         * The colour of the seconds digits in the default theme.
         */
        val SECOND_GREY = 0xFFA0A0A0.toInt()
    }
}
