/*
 * startFace plays the watch's calls to the MyWatchFace engine in order, on a 454x454 bitmap
 * surface. idle advances Robolectric's main looper, so posted frames and messages run. reset uses
 * reflection to clear singletons and static fields. WatchTest runs reset before each test and
 * stops the face that test started.
 */
package ch.belvavio

import android.content.Context
import android.graphics.PixelFormat
import android.os.Bundle
import android.os.Looper
import android.support.wearable.complications.ComplicationHelperActivity
import android.support.wearable.watchface.BitmapSurfaceHolder
import ch.belvavio.core.Core
import ch.belvavio.core.billing.BillingManager
import ch.belvavio.core.complication.WearOsComplicationsManager
import ch.belvavio.core.fit.FitPermissionFragment
import ch.belvavio.core.location.GPSLocationProvider
import ch.belvavio.core.location.LocationController
import ch.belvavio.core.utils.DataUpdateRequester
import ch.belvavio.core.utils.FrameRateManager
import ch.belvavio.core.utils.SingletonHolder
import ch.belvavio.core.weather.WeatherController
import ch.belvavio.toggle.MyWatchFace
import com.google.android.gms.fitness.FitnessStore
import com.google.android.gms.fitness.RecordingClient
import com.google.android.gms.wearable.DataClient
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Test helper: plays the watch for MyWatchFace, and clears the process-wide state (singletons, Core's
 * setup, the in-process data layer) that one test would otherwise leave to the next.
 */
object TestWatch {

    /**
     * Keeping the holder lets tests read the drawn pixels from its bitmap.
     */
    class Face(val service: MyWatchFace, val engine: MyWatchFace.Engine, val holder: BitmapSurfaceHolder) {
        /** Lets the main looper run for the given time, so posted frames and messages are handled. */
        fun run(millis: Long = 100) = idle(millis)

        /**
         * Ends the engine, as the system does when the face is removed.
         */
        fun stop() = engine.onDestroy()
    }

    /** Creates the face as the watch does: engine, 454x454 surface, properties, then shown. */
    fun startFace(visible: Boolean = true, properties: Bundle = Bundle()): Face {
        val service = Robolectric.setupService(MyWatchFace::class.java)
        val engine = service.onCreateEngine() as MyWatchFace.Engine
        val holder = BitmapSurfaceHolder(454, 454)
        // Engine creation, surface size, properties and visibility are called in the order the
        // watch uses.
        engine.onCreate(holder)
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 454, 454)
        engine.onPropertiesChanged(properties)
        if (visible) engine.onVisibilityChanged(true)
        // Gives the first frames 100 ms to draw before the face is handed back.
        idle(100)
        return Face(service, engine, holder)
    }

    fun idle(millis: Long = 0) {
        // With a positive time, the clock advances and every task due within it runs. With 0, only
        // tasks already due run, and the clock stays put.
        if (millis > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        else shadowOf(Looper.getMainLooper()).idle()
    }

    fun reset() {
        resetHolder(WearOsComplicationsManager, WearOsComplicationsManager::class.java)
        resetHolder(LocationController, LocationController::class.java)
        resetHolder(GPSLocationProvider, GPSLocationProvider::class.java)
        resetHolder(WeatherController, WeatherController::class.java)
        resetHolder(DataUpdateRequester, DataUpdateRequester::class.java)
        // Nulling the instance makes the next getInstance build a new manager, which opens a fresh
        // connection and applies that test's arguments.
        staticField(BillingManager::class.java, "instance").set(null, null)
        // Every Boolean field of Core.Setup is set to false except isBelvavioApp, which is set to
        // true.
        Core.Setup::class.java.declaredFields.filter { it.type == Boolean::class.javaPrimitiveType }.forEach {
            it.isAccessible = true
            it.set(null, it.name == "isBelvavioApp")
        }
        Core.showGrid = false
        staticField(Core::class.java, "areComplicationsEnabled").set(null, false)
        listOf("secondMovementUpdateListener", "tapFeedbackChangedListener").forEach {
            staticField(Core.Connector::class.java, it).set(null, null)
        }
        (staticField(FrameRateManager::class.java, "frameRateArray").get(null) as MutableMap<*, *>).clear()
        FitPermissionFragment.isActivityRunning = false
        (staticField(DataClient::class.java, "listeners").get(null) as MutableSet<*>).clear()
        (staticField(DataClient::class.java, "items").get(null) as MutableMap<*, *>).clear()
        (staticField(ComplicationHelperActivity::class.java, "chosenProviders").get(null) as MutableMap<*, *>).clear()
        FitnessStore.clear()
        (staticField(RecordingClient::class.java, "subscriptions").get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Clears the holder's instance and installs a creator calling the type's private (Context)
     * constructor. For example, WeatherController.getInstance(context) after reset builds a new
     * WeatherController.
     */
    private fun <T : Any> resetHolder(holder: SingletonHolder<T, Context>, type: Class<T>) {
        val constructor = type.getDeclaredConstructor(Context::class.java).apply { isAccessible = true }
        val creator: (Context) -> T = { constructor.newInstance(it) }
        field(SingletonHolder::class.java, "instance").set(holder, null)
        field(SingletonHolder::class.java, "creator").set(holder, creator)
    }

    /**
     * getDeclaredField finds only fields declared on that exact class, not on its superclasses.
     */
    private fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }

    /**
     * Static fields are then read and written with a null receiver.
     */
    private fun staticField(type: Class<*>, name: String) = field(type, name)
}

/** Base of the tests that may start the face: each begins on a clean watch, and the face it started is stopped after it. */
abstract class WatchTest {
    /**
     * Set by tests that start a face, so tearDown can stop it.
     */
    protected var face: TestWatch.Face? = null

    @Before
    fun setUp() = TestWatch.reset()

    @After
    fun tearDown() {
        // Only a face that a test started is destroyed.
        face?.stop()
    }
}
