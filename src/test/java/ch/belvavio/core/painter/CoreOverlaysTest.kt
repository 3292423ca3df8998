package ch.belvavio.core.painter

import android.graphics.Bitmap
import android.graphics.Color
import ch.belvavio.TestWatch
import ch.belvavio.WatchTest
import ch.belvavio.core.Core
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CoreOverlaysTest : WatchTest() {

    @Test
    fun showGridDrawsALineEveryIntervalOverTheWholeFace() {
        Core.Setup.showGrid(50f)
        face = TestWatch.startFace()
        val frame = face!!.holder.bitmap
        // A 1 px line on x = 100 covers half of columns 99 and 100, over whatever the face drew there.
        assertTrue((0 until 454).all { y -> red(frame, 99, y) || red(frame, 100, y) })
        assertTrue((0 until 454).all { x -> red(frame, x, 449) || red(frame, x, 450) })
        // Between the lines the face shows through.
        assertFalse((0 until 454).filter { it % 50 in 2..47 }.any { red(frame, 75, it) || red(frame, it, 75) })
    }

    @Test
    fun showFpsDrawsItsTwoLinesOverTheFace() {
        Core.Setup.showFps()
        face = TestWatch.startFace()
        val frame = face!!.holder.bitmap
        // Anchored at (100, 100) for a 454 px face; the second line 30 px below the first.
        assertTrue(green(frame, 70..100))
        assertTrue(green(frame, 104..130))
        assertFalse(green(frame, 134..453))
    }

    private fun red(frame: Bitmap, x: Int, y: Int) = frame.getPixel(x, y).let {
        Color.red(it) > Color.green(it) + 60 && Color.red(it) > Color.blue(it) + 60
    }

    private fun green(frame: Bitmap, rows: IntRange) = rows.any { y ->
        (0 until 454).any { x -> frame.getPixel(x, y).let { Color.green(it) > 150 && Color.red(it) < 80 && Color.blue(it) < 80 } }
    }
}
