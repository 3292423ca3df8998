/*
 * Tests the analog painter by drawing it into a 454 px bitmap and comparing the result pixel for
 * pixel with a reference image. The reference rotates each hand drawable about the dial centre by
 * an angle worked out from a Calendar. setUp resets the shared watch state, sets Scale, enables
 * the analog mode, builds the painter with its hand assets and moves the default time zone so the
 * clock reads 10:42. frame() redraws until no second-hand tick falls inside the draw, so the
 * reference uses the same time the painter saw. tearDown puts the original zone back.
 */
package ch.belvavio.core.painter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import ch.belvavio.SettingsScreen
import ch.belvavio.TestWatch
import ch.belvavio.core.Core
import ch.belvavio.core.R
import ch.belvavio.core.config.CONFIG_SECOND_MOVEMENT
import ch.belvavio.core.utils.CorePreferenceHelper
import ch.belvavio.core.utils.FrameRateManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CoreAnalogTimePainterTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Captured when the test instance is built, before setClock replaces the default zone, so
     * tearDown can restore it.
     */
    private val zone = TimeZone.getDefault()
    private lateinit var painter: CoreAnalogTimePainter

    // Hands a face gives: each hand sits in its own ring (by its y offset) so none covers another.
    private val hour = HandAssets(R.drawable.ic_tap, ambientHandRes = R.drawable.ic_brightness)
    /**
     * In hands() the offset is added to the top y before rotating, so -60 lifts the minute hand 60
     * px further from the centre in both modes and the ambient reference matches the active one.
     */
    private val minute = HandAssets(R.drawable.ic_more, ambientHandRes = R.drawable.ic_notif,
            activeYOffset = -60f, ambientYOffset = -60f)
    /**
     * No ambient asset is given here, and the ambient test leaves the second hand out of its
     * reference.
     */
    private val second = HandAssets(R.drawable.ic_access_time, activeYOffset = -120f)

    @Before
    fun setUp() {
        TestWatch.reset()
        // What the engine's onSurfaceChanged sets for a 454 px surface.
        Scale.scaleFactor = 1f; Scale.centerX = 227f; Scale.centerY = 227f
        // Core is switched to analog before the painter is constructed and given its assets.
        Core.Setup.enableAnalog()
        painter = CoreAnalogTimePainter(context)
        painter.initiateAssets(AnalogAssets(second, minute, hour))
        // At 10:42 hourAngle is 42 / 2 + 10 * 30 = 321° and minuteAngle is 42 * 6 = 252°.
        setClock(10, 42)
    }

    @After
    fun tearDown() = TimeZone.setDefault(zone)

    @Test
    fun handsAreDrawnAtTheAnglesOfTheCurrentTime() {
        // One tick per second means the reference second hand jumps in whole seconds.
        val (drawn, time) = frame(1)
        val expected = hands(listOf(hour to hourAngle(time), minute to minuteAngle(time),
                second to secondAngle(time, 1)))
        // sameAs needs identical pixels, so hands() must use the same centre, filtering and
        // unscaled decoding as the painter.
        assertTrue(drawn.sameAs(expected))
    }

    @Test
    fun ambientDrawsOnlyTheAmbientHourAndMinuteHands() {
        painter.onAmbientChanged(true)
        val (drawn, time) = frame(1)
        // ambient = true picks ambientHandRes and ambientYOffset, and the list has no second hand,
        // so a drawn second hand would fail the comparison.
        val expected = hands(listOf(hour to hourAngle(time), minute to minuteAngle(time)), ambient = true)
        assertTrue(drawn.sameAs(expected))
    }

    @Test
    fun aTapFadesTheHandsOutAndBackIn() {
        painter.onTap(300, 100)
        // 1000 / 60 is integer division, which gives 16 ms per frame while the fade runs.
        assertEquals(1000 / 60, FrameRateManager.frameDuration())
        repeat(13) { draw() }
        // The test counts frames and not time, so the fade is expected to step once per onDraw
        // call even when frames are drawn back to back. The 14th frame shows at most alpha 47.
        assertEquals(47, maxAlpha(draw()))
        // The hands stay faded for 3 s after the tap, then come back in 26 frames.
        Thread.sleep(3_100)
        repeat(24) { draw() }
        // The 25th frame after the pause reaches alpha 247 and the 26th is opaque again. After
        // that the frame duration falls back to one second.
        assertEquals(247, maxAlpha(draw()))
        assertEquals(255, maxAlpha(draw()))
        assertEquals(1000, FrameRateManager.frameDuration())
    }

    @Test
    fun eachSecondMovementTapCyclesThePaintersTickRateAndFrameRate() {
        CorePreferenceHelper.savePremiumStatus(context, true) // a premium row
        val activity = SettingsScreen.open()
        // Each click moves to the next option in this order, starting from one tick per second and
        // ending on it again after three clicks. The frame times are 1000 / 5 = 200 and 1000 / 30
        // = 33 in integer ms.
        for ((ticks, frameMillis, label) in listOf(Triple(5, 200, R.string.menu_second_movement_one_fifth_sec),
                Triple(30, 33, R.string.menu_second_movement_fluid), Triple(1, 1000, R.string.menu_second_movement_one_sec))) {
            SettingsScreen.click(SettingsScreen.row(activity, CONFIG_SECOND_MOVEMENT))
            // The row's subtitle must already show the new option's label after the click.
            assertEquals(context.getString(label), SettingsScreen.text(SettingsScreen.row(activity, CONFIG_SECOND_MOVEMENT), R.id.subtitleView))
            assertEquals(frameMillis, FrameRateManager.frameDuration())
            val (drawn, time) = frame(ticks)
            val expected = hands(listOf(hour to hourAngle(time), minute to minuteAngle(time),
                    second to secondAngle(time, ticks)))
            // The message names the tick rate so a failure shows which option broke.
            assertTrue("$ticks/s", drawn.sameAs(expected))
        }
    }

    /** Sets the time zone so the watch reads [h]:[m] now. */
    private fun setClock(h: Int, m: Int) {
        // Minutes since midnight UTC, taken from epoch milliseconds.
        val utcMinutes = System.currentTimeMillis() / 60_000 % 1440
        // The double modulo keeps the offset in 0 until 1440 when the target time is earlier than
        // UTC. For example, UTC 23:00 (1380) and a target of 10:42 (642) give -738, which becomes
        // 702, an offset of +11:42.
        val offset = ((h * 60 + m - utcMinutes) % 1440 + 1440) % 1440
        // Calendar.getInstance in both the test and the code under test now reads the shifted
        // local time.
        TimeZone.setDefault(SimpleTimeZone((offset * 60_000).toInt(), "watch"))
    }

    /**
     * A new transparent bitmap on each call, so a frame never carries pixels over from the one
     * before.
     */
    private fun draw() = Bitmap.createBitmap(454, 454, Bitmap.Config.ARGB_8888).also { painter.onDraw(Canvas(it)) }

    /** Draws a frame during which the clock did not pass a tick of the second hand. */
    private fun frame(ticks: Int): Pair<Bitmap, Calendar> {
        while (true) {
            val before = Calendar.getInstance()
            val bitmap = draw()
            val after = Calendar.getInstance()
            // If a minute or a second-hand step changed during the draw, the frame is thrown away
            // and drawn again. Otherwise the time read before the draw is returned for the
            // reference angles.
            if (tick(before, ticks) == tick(after, ticks)) return bitmap to before
        }
    }

    /**
     * The minute count since the epoch fixes the hour and minute hands. The quantised second angle
     * fixes the second hand, so equal pairs mean the same picture.
     */
    private fun tick(c: Calendar, ticks: Int) = c.timeInMillis / 60_000 to secondAngle(c, ticks)

    /**
     * Calendar.HOUR runs from 0 to 11, so 12-hour clock angles come out directly.
     */
    private fun hourAngle(c: Calendar) = c.get(Calendar.MINUTE) / 2f + c.get(Calendar.HOUR) * 30f
    private fun minuteAngle(c: Calendar) = c.get(Calendar.MINUTE) * 6f
    private fun secondAngle(c: Calendar, ticks: Int): Float {
        val millis = (c.get(Calendar.SECOND) + c.get(Calendar.MILLISECOND) / 1000f) * 1000f
        // Cuts the time down to a whole tick length. With 5 ticks and 17.530 s: 17530 % 200 = 130,
        // which leaves 17400, and 17.4 * 6 = 104.4°. With 30 ticks the step is 33.33 ms, kept as a
        // float.
        return (millis - millis % (1000f / ticks)) / 1000f * 6f
    }

    /** The hands' bitmaps, bottom centre on the dial centre (plus offset), turned by their angles. */
    private fun hands(angles: List<Pair<HandAssets, Float>>, ambient: Boolean = false): Bitmap {
        val bitmap = Bitmap.createBitmap(454, 454, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint().apply { isFilterBitmap = true }
        angles.forEach { (hand, angle) ->
            val res = if (ambient) hand.ambientHandRes else hand.handRes
            // inScaled = false decodes the drawable at its own pixel size, whatever the screen
            // density.
            val image = BitmapFactory.decodeResource(context.resources, res, BitmapFactory.Options().apply { inScaled = false })
            canvas.save()
            canvas.rotate(angle, 227f, 227f)
            // Places the bitmap's bottom centre on the dial centre, with the offset added, before
            // the rotation turns it.
            canvas.drawBitmap(image, 227f - image.width / 2, 227f - image.height +
                    if (ambient) hand.ambientYOffset else hand.activeYOffset, paint)
            canvas.restore()
        }
        return bitmap
    }

    /**
     * ushr 24 keeps the alpha byte of each ARGB pixel. The maximum is 0 when nothing was drawn.
     */
    private fun maxAlpha(bitmap: Bitmap) = IntArray(454 * 454).also { bitmap.getPixels(it, 0, 454, 0, 0, 454, 454) }
            .maxOf { it ushr 24 }
}
