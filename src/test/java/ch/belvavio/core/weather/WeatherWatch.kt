package ch.belvavio.core.weather

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import androidx.lifecycle.MutableLiveData
import ch.belvavio.SettingsScreen
import ch.belvavio.TestWatch
import ch.belvavio.core.Core
import ch.belvavio.core.permission.PermissionManager
import ch.belvavio.core.utils.CorePreferenceHelper
import ch.belvavio.core.weather.providers.openweather.OpenWeatherMapHelper
import ch.belvavio.toggle.config.ConfigActivityHolder
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.openweathermap.OneCallServer

/**
 * Test helper for the core's weather features: a face that switches weather on as a face would, the
 * One Call stand-in on 127.0.0.1, and the settings screen driven by taps.
 */
class WeatherWatch(weather: Boolean = true, permission: Boolean = false, visible: Boolean = true) {
    val app: Application = RuntimeEnvironment.getApplication()
    val server = OneCallServer().apply { start() }
    val face: TestWatch.Face

    init {
        TestWatch.reset()
        // The grant of an earlier test would otherwise reach this test's observers.
        PermissionManager.locationPermissionLiveData = MutableLiveData<Boolean>().apply { value = false }
        OpenWeatherMapHelper.baseUrl = server.baseUrl
        if (permission) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        face = TestWatch.startFace(visible)
        if (weather) Core.Setup.enableWeather("places-key")
    }

    fun stop() {
        face.stop()
        server.stop()
    }

    /** The watch's GPS gets a fix, handed on to whoever asked for location updates. */
    fun simulateLocation(latitude: Double, longitude: Double) {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
        TestWatch.idle(50)
    }

    val syncing get() = CorePreferenceHelper.isWeatherSyncInProgress(app)

    /** Lets the main looper and the HTTP thread run until the condition holds (at most 10 s). */
    fun await(condition: () -> Boolean) {
        for (i in 0 until 100) {
            if (condition()) return
            TestWatch.idle(50)
            Thread.sleep(50)
        }
        assertTrue("timed out", condition())
    }

    fun awaitSync() = await { !syncing }

    /** Opens the settings screen and taps Weather, as the user does: the weather list (id 3) is on top. */
    fun openWeatherList(): ConfigActivityHolder = SettingsScreen.open().also { SettingsScreen.tap(it, "Weather") }
}
