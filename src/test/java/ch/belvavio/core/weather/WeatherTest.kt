/*
 * Tests the weather feature end to end through WeatherWatch. Each test starts a local One Call
 * server and a face, and optionally grants location permission. It then drives a sync either by
 * tapping the settings list or by calling WeatherController or Core.onTimeTick. awaitSync waits
 * until the stored sync-in-progress flag clears, and the test then checks the stored weather, the
 * update stamp and the texts and icons the list shows. Temperatures and states depend on what the
 * stub server returns for the coordinates used. The started watch is kept in a field so tearDown
 * stops its face and server after every test.
 */
package ch.belvavio.core.weather

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatCheckBox
import ch.belvavio.SettingsScreen.rows
import ch.belvavio.SettingsScreen.tap
import ch.belvavio.SettingsScreen.text
import ch.belvavio.SettingsScreen.texts
import ch.belvavio.TestWatch
import ch.belvavio.core.Core
import ch.belvavio.core.R
import ch.belvavio.core.location.CustomLocation
import ch.belvavio.core.location.GeoCoordinates
import ch.belvavio.core.utils.CorePreferenceHelper
import ch.belvavio.core.weather.enums.WeatherState
import ch.belvavio.core.widget.CircledImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WeatherTest {
    /**
     * Null until a test starts a watch, and tearDown then skips the stop.
     */
    private var watch: WeatherWatch? = null

    /**
     * Records the watch so tearDown can stop it, whatever the test does afterwards.
     */
    private fun start(permission: Boolean = false) = WeatherWatch(permission = permission).also { watch = it }

    @After
    fun tearDown() {
        // Stops the face and the HTTP server so neither outlives the test.
        watch?.stop()
    }

    /**
     * Null when the row has no configIcon view.
     */
    private fun icon(row: View): CircledImageView? = row.findViewById(R.id.configIcon)

    /**
     * Robolectric's shadow records which resource id the drawable was created from. The result is
     * null when the row has no icon or the icon has no drawable.
     */
    private fun iconRes(row: View) = icon(row)?.imageDrawable?.let { shadowOf(it).createdFromResId }

    @Test
    fun weatherListShowsLocationUnitSyncAndThePermissionRow() {
        val w = start()
        val settings = w.openWeatherList()
        // Without location permission the custom place (here the default one) is used
        assertEquals(
            listOf(
                listOf("Weather"),
                listOf("Location", "Mountain View, California"),
                listOf("Unit", "Celsius (°C)"),
                listOf("Refresh", "Last update : --"),
                listOf("Allow location")
            ),
            texts(settings).dropLast(1)
        )
        // Index 2 is the Unit row, whose icon follows the unit.
        assertEquals(R.drawable.ic_celcius, rows(settings).map { iconRes(it) }.toList()[2])
    }

    @Test
    fun fetchStoresTheWeatherAndRefreshesTheOpenList() {
        // With permission granted, Location reads Automatic and the Allow location row goes away.
        val w = start(permission = true)
        val settings = w.openWeatherList()
        tap(settings, "Refresh") // a sync runs: waiting for a fix
        val texts = texts(settings)
        assertEquals(listOf("Location", "Automatic"), texts[1])
        assertEquals(listOf("Refresh", "Syncing..."), texts[3])
        // While syncing, the Refresh row's icon has an animation. At the end of the test it must
        // be gone.
        assertNotNull(rows(settings).map { icon(it)?.animation }.toList()[3])
        assertFalse(texts.any { it[0] == "Allow location" })

        w.simulateLocation(47.3769, 8.5417) // Zurich; the new location asks for the weather
        w.awaitSync()
        val current = CorePreferenceHelper.getCurrentWeather(w.app)!!
        assertEquals(14.2f, current.temp, 0.01f) // Zurich's observation, in Celsius
        assertEquals(48, CorePreferenceHelper.getHourlyWeatherList(w.app)!!.size)
        assertEquals(8, CorePreferenceHelper.getDailyWeatherList(w.app)!!.size)
        // One header line plus four day parts for each of the 8 days gives 33 lines. trim removes
        // a trailing newline that would add an empty line.
        assertEquals(1 + 8 * 4, DayPartManager.getTableOfData().trim().lines().size)
        val stamp = CorePreferenceHelper.getWeatherLastUpdate(w.app)
        // Two digits, two digits and four digits for the date, then a two-digit hours:minutes
        // time.
        assertTrue(stamp.matches(Regex("\\d\\d/\\d\\d/\\d{4}, \\d\\d:\\d\\d")))
        assertEquals(listOf("Refresh", "Last update : $stamp"), texts(settings)[3])
        assertNull(rows(settings).map { icon(it)?.animation }.toList()[3])
    }

    @Test
    fun failedFetchClearsTheSyncFlagAndKeepsTheStoredWeather() {
        val w = start()
        // The first update goes through the controller directly, so there is stored weather and a
        // stamp to keep.
        WeatherController.getInstance(w.app).requestWeatherUpdate()
        w.awaitSync()
        val stored = CorePreferenceHelper.getCurrentWeather(w.app)
        val stamp = CorePreferenceHelper.getWeatherLastUpdate(w.app)
        w.server.stop() // unreachable now
        WeatherController.getInstance(w.app).requestWeatherUpdate()
        // The flag is already set when requestWeatherUpdate returns, before the failing request
        // completes.
        assertTrue(w.syncing)
        w.awaitSync()
        // After the failure the flag is cleared, but the earlier weather and stamp stay unchanged.
        assertEquals(stored, CorePreferenceHelper.getCurrentWeather(w.app))
        assertEquals(stamp, CorePreferenceHelper.getWeatherLastUpdate(w.app))
    }

    @Test
    fun drizzleIsStoredAsLightRain() {
        val w = start()
        // The stub server answers these coordinates with a drizzle condition.
        CorePreferenceHelper.saveCustomCoordinates(w.app, GeoCoordinates(60.3913, 5.3221)) // Bergen
        WeatherController.getInstance(w.app).requestWeatherUpdate()
        w.awaitSync()
        assertEquals(WeatherState.LightRain, CorePreferenceHelper.getCurrentWeather(w.app)!!.state)
    }

    @Test
    fun unitToggleFetchesInTheNewUnits() {
        val w = start()
        WeatherController.getInstance(w.app).requestWeatherUpdate()
        w.awaitSync()
        val celsius = CorePreferenceHelper.getCurrentWeather(w.app)!!.temp
        val settings = w.openWeatherList()
        tap(settings, "Unit")
        w.awaitSync()
        // Checks the Fahrenheit conversion against the Celsius reading. For example, 14.2 °C gives
        // 57.56 °F, with a tolerance of 0.02.
        assertEquals(celsius * 9 / 5 + 32, CorePreferenceHelper.getCurrentWeather(w.app)!!.temp, 0.02f)
        assertEquals(listOf("Unit", "Fahrenheit (°F)"), texts(settings)[2])
        assertEquals(R.drawable.ic_farenheit, rows(settings).map { iconRes(it) }.toList()[2])
        // The open list shows the new unit though the fetch fails.
        w.server.stop()
        // The second tap switches back to Celsius. The open list must show it even though this
        // fetch fails.
        tap(settings, "Unit")
        w.awaitSync()
        assertEquals(listOf("Unit", "Celsius (°C)"), texts(settings)[2])
    }

    @Test
    fun userSyncFetchesTheCustomPlaceAndHoldsBackASecondSync() {
        val w = start()
        // Without location permission the sync uses these saved custom coordinates.
        CorePreferenceHelper.saveCustomCoordinates(w.app, GeoCoordinates(35.6762, 139.6503))
        val settings = w.openWeatherList()
        tap(settings, "Refresh")
        w.awaitSync()
        assertEquals(22.1f, CorePreferenceHelper.getCurrentWeather(w.app)!!.temp, 0.01f) // Tokyo
        CorePreferenceHelper.saveCustomCoordinates(w.app, GeoCoordinates(47.3769, 8.5417))
        tap(settings, "Refresh")
        // The sleep and the idle give a fetch time to finish if one had been sent. The flag is
        // false and the temperature is still Tokyo's, so the second Refresh sent nothing.
        Thread.sleep(500) // time for a fetch, were one sent
        TestWatch.idle(100)
        assertFalse(w.syncing)
        assertEquals(22.1f, CorePreferenceHelper.getCurrentWeather(w.app)!!.temp, 0.01f) // not Zurich's
    }

    @Test
    fun weatherScreenShowsTheStoredWeatherAndTheCustomPlace() {
        val w = start()
        CorePreferenceHelper.saveCustomCoordinates(w.app, GeoCoordinates(35.6762, 139.6503))
        CorePreferenceHelper.saveCustomLocation(w.app, CustomLocation("city:tokyo:japan", "Tokyo, Tokyo, Japan", "Tokyo", "Tokyo, Japan"))
        val activity = w.openWeatherList()
        // Tapping Location opens the fragment found by its tag below.
        tap(activity, "Location")
        val screen = activity.supportFragmentManager.findFragmentByTag("weather_config_fragment")!!.requireView()
        WeatherController.getInstance(w.app).requestWeatherUpdate()
        w.awaitSync()
        // Refreshed by the weather update while open: mist (701) is fog
        val part = DayPartManager.getPartOfDay()
        assertEquals(WeatherIconProvider.getIcon(WeatherState.Fog, part),
            shadowOf(screen.findViewById<ImageView>(R.id.weatherIcon).drawable).createdFromResId)
        // The stored 22.1 is shown as the whole degree 22°.
        assertEquals("22°", text(screen, R.id.weatherInfo))
        assertEquals("Tokyo", text(screen, R.id.locationInfo))
        assertEquals("Tokyo, Tokyo, Japan", text(screen, R.id.tvAddress))
        assertTrue(screen.findViewById<AppCompatCheckBox>(R.id.cbCustomLoc).isChecked)
    }

    @Test
    fun timeTickUpdatesOnlyWhileWeatherIsOn() {
        // With weather off a time tick starts no sync. The same tick after enableWeather does
        // start one.
        val w = WeatherWatch(weather = false).also { watch = it }
        Core.onTimeTick()
        assertFalse(w.syncing)
        Core.Setup.enableWeather("places-key")
        Core.onTimeTick()
        assertTrue(w.syncing)
        w.awaitSync()
        assertNotNull(CorePreferenceHelper.getCurrentWeather(w.app))
    }

    @Test
    fun secondTickWithinTenSecondsIsHeldBack() {
        val w = start()
        w.server.stop() // the failed update leaves the 15 min period open
        Core.onTimeTick()
        assertTrue(w.syncing)
        w.awaitSync()
        // This tick comes right after the failed one, and it must not start another sync.
        Core.onTimeTick()
        assertFalse(w.syncing)
    }

    @Test
    fun tickAfterAnUpdateWaitsForTheAutomaticPeriod() {
        val w = start()
        tap(w.openWeatherList(), "Refresh")
        w.awaitSync()
        // After a fresh user refresh, the first automatic trigger does not fetch again.
        Core.onTimeTick() // first trigger, but the weather is fresh
        assertFalse(w.syncing)
    }
}
