/*
 * A Robolectric test that renders the watch face and the settings screen to PNG files so they can
 * be looked at. It drives the face's engine by hand in the order the system would: create on a
 * bitmap surface, surface size, properties, then visibility. It then runs the main looper so the
 * engine's posted work happens before the frame is saved. The settings activity is built next and
 * its decor view is drawn into a bitmap of its own. write lays each image over black before it is
 * saved, and the engine is destroyed only after both files are written.
 */
package ch.belvavio.toggle

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Bundle
import android.os.Looper
import android.support.wearable.watchface.BitmapSurfaceHolder
import android.view.View
import ch.belvavio.toggle.config.ConfigActivityHolder
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start: does the watch's part and no more. Run with `mvn -B test -Dtest=WatchFaceExample`.
 * Writes the drawn face to target/watchface.png and the settings screen to target/settings.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w227dp-h227dp-round-xhdpi")
class WatchFaceExample {

    @Test
    fun showWatchFaceAndSettings() {
        val service = Robolectric.setupService(MyWatchFace::class.java)
        val engine = service.onCreateEngine()
        // 454 pixels is the 227dp screen of the Config qualifiers at xhdpi, where 1dp is 2px (227
        // × 2 = 454).
        val holder = BitmapSurfaceHolder(454, 454)
        engine.onCreate(holder)
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 454, 454)
        // An empty Bundle, so any property the engine reads from it is absent.
        engine.onPropertiesChanged(Bundle())
        engine.onVisibilityChanged(true)
        // The main looper is paused under Robolectric; idleFor moves its clock 2 s ahead and runs
        // what was posted in that time, so the bitmap holds a drawn frame when it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        write(holder.bitmap, "target/watchface.png")

        val activity = Robolectric.buildActivity(ConfigActivityHolder::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val root: View = activity.window.decorView
        // createBitmap throws for a width or height of 0, which a decor view that was never laid
        // out would give; coerceAtLeast(1) yields a 1-pixel image instead.
        val screen = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(screen))
        write(screen, "target/settings.png")
        engine.onDestroy()
    }

    /** The watch shows the surface over a black screen. */
    private fun write(bitmap: Bitmap, path: String) {
        // A transparent pixel of the surface shows as the black screen, so the copy is filled
        // black first and the bitmap is drawn over it at the origin; the PNG then has no
        // transparency.
        val shown = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        Canvas(shown).apply { drawColor(Color.BLACK); drawBitmap(bitmap, 0f, 0f, null) }
        // The path is relative to the working directory, and outputStream throws if the target
        // folder does not exist. PNG is lossless, so the quality of 100 has no effect.
        File(path).outputStream().use { shown.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote ${File(path).absolutePath} (${bitmap.width}x${bitmap.height})")
    }
}
