package ch.belvavio.toggle.config

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import ch.belvavio.SettingsScreen.top
import ch.belvavio.TestWatch
import ch.belvavio.core.utils.RepeatSafeToast
import ch.belvavio.core.widget.CircledImageView
import ch.belvavio.toggle.R
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Wearable
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment

/**
 * Base of the settings tests: the face runs (it sets up the core, as on the watch), the settings
 * screen is opened and tapped as a user does, and the config ids it sends are collected from the
 * data layer. Subclasses carry the Robolectric annotations.
 */
abstract class SettingsScreenTest {
    protected val context: Context = RuntimeEnvironment.getApplication()
    protected lateinit var face: TestWatch.Face
    private val sent = mutableListOf<Int>()
    private val listener = DataClient.OnDataChangedListener { events ->
        events.filter { it.dataItem.uri.path == "/settings/config/" }
            .forEach { sent += DataMapItem.fromDataItem(it.dataItem).dataMap.getInt("request_id") }
    }

    @Before
    fun setUp() {
        TestWatch.reset()
        clearToasts()
        face = TestWatch.startFace()
        Wearable.getDataClient(context).addListener(listener)
    }

    @After
    fun tearDown() = face.stop()

    /** RepeatSafeToast drops a message shown in the last 3.5 s, across tests too. */
    protected fun clearToasts() =
        (field(RepeatSafeToast, "lastShown") as MutableMap<*, *>).clear()

    protected fun View.icon(): Drawable? = findViewById<CircledImageView>(R.id.configIcon).imageDrawable

    protected fun Drawable?.isRes(res: Int) =
        (this as BitmapDrawable).bitmap.sameAs((context.getDrawable(res) as BitmapDrawable).bitmap)

    /** The user swipes the top screen away to the right. */
    protected fun ConfigActivityHolder.swipe() {
        val view = top(this)
        val t = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float, dt: Long) =
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, x, view.height / 2f, 0))
        send(MotionEvent.ACTION_DOWN, 10f, 0)
        (1..10).forEach { send(MotionEvent.ACTION_MOVE, 10f + it * view.width * 0.08f, it * 20L) }
        send(MotionEvent.ACTION_UP, view.width * 0.9f, 220)
        TestWatch.idle(1000)
    }

    /** The screen sends its data items from a thread of their own; waits until they reach the listener. */
    protected fun awaitSent(count: Int): List<Int> {
        repeat(300) { if (sent.size >= count) return sent.toList(); Thread.sleep(10); TestWatch.idle() }
        return sent.toList()
    }

    protected fun field(owner: Any, name: String, type: Class<*> = owner.javaClass): Any =
        type.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    protected fun stored(key: Int) = PreferencesManagerCustom.getValue(context, context.getString(key))
}
