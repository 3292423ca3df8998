/*
 * Tests the weather location flow: the custom place switch, the city search, GPS fixes with
 * reverse geocoding, and the location permission screen. WatchGeocoder shadows Geocoder, so every
 * lookup returns the list a test sets and records whether it ran on the main thread. Its state
 * lives in a companion object and is reset after each test, together with stopping the running
 * WeatherWatch. Each test starts a WeatherWatch, then either opens the weather settings list or
 * drives the face engine's visibility. It then checks stored coordinates, names and current
 * weather through CorePreferenceHelper. Requests for the permission screen show up as CoreActivity
 * intents with the LOCATION_PERMISSION extra in the shadow application's queue.
 */
package ch.belvavio.core.location

import android.Manifest
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.RecyclerView
import ch.belvavio.SettingsScreen.click
import ch.belvavio.SettingsScreen.rows
import ch.belvavio.SettingsScreen.tap
import ch.belvavio.SettingsScreen.text
import ch.belvavio.TestWatch
import ch.belvavio.core.CoreActivity
import ch.belvavio.core.R
import ch.belvavio.core.permission.PermissionManager
import ch.belvavio.core.utils.CorePreferenceHelper
import ch.belvavio.core.weather.WeatherWatch
import ch.belvavio.toggle.config.ConfigActivityHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import java.util.Locale

/** The watch's geocoder: every Geocoder the app creates answers with [addresses]. */
@Implements(Geocoder::class)
class WatchGeocoder {
    /**
     * Companion fields are shared by every Geocoder instance and every test in the process, which
     * is why tearDown resets them.
     */
    companion object {
        var addresses = listOf<Address>()
        /**
         * Null until a lookup runs, then true or false depending on the thread it ran on.
         */
        var onMainThread: Boolean? = null
    }

    /**
     * Ignores the coordinates: each call returns at most maxResults of the set addresses, for
     * example one item of a two-item list when asked for one.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        onMainThread = Looper.myLooper() == Looper.getMainLooper()
        return addresses.take(maxResults)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [WatchGeocoder::class])
class LocationTest {
    /**
     * The watch of the current test, kept so tearDown can stop it even when the test fails.
     */
    private var watch: WeatherWatch? = null

    private fun start(permission: Boolean = false, visible: Boolean = true) =
        WeatherWatch(permission = permission, visible = visible).also { watch = it }

    @After
    fun tearDown() {
        // Stops the watch and clears the shadow's shared state, so the next test starts with no
        // addresses and no recorded thread.
        watch?.stop()
        WatchGeocoder.addresses = listOf()
        WatchGeocoder.onMainThread = null
    }

    private fun weatherScreen(activity: ConfigActivityHolder): View {
        tap(activity, "Location")
        // The weather fragment is found by tag after tapping the row, and requireView fails if its
        // view isn't created yet.
        return activity.supportFragmentManager.findFragmentByTag("weather_config_fragment")!!.requireView()
    }

    private fun View.checked() = findViewById<AppCompatCheckBox>(R.id.cbCustomLoc).isChecked

    /**
     * Pops the next started activity and keeps it only if it is CoreActivity asked for the
     * location permission fragment; any other intent is consumed and yields null.
     */
    private fun WeatherWatch.nextStartedCoreActivity() = shadowOf(app).nextStartedActivity?.takeIf {
        it.component?.className == CoreActivity::class.java.name && it.getIntExtra(CoreActivity.FRAGMENT_REQUEST, 0) == CoreActivity.LOCATION_PERMISSION
    }

    @Test
    fun switchingTheCustomPlaceFetchesWeatherForTheNewPlace() {
        val w = start(permission = true)
        // The saved custom coordinates are used only once the switch below turns the custom place
        // on.
        CorePreferenceHelper.saveCustomCoordinates(w.app, GeoCoordinates(35.6762, 139.6503))
        val screen = weatherScreen(w.openWeatherList())
        assertFalse(screen.checked())
        // Turning the custom place on with permission starts a sync for the saved place.
        click(screen.findViewById(R.id.rlUseCustomLocation))
        assertTrue(screen.checked())
        w.awaitSync()
        assertEquals(22.1f, CorePreferenceHelper.getCurrentWeather(w.app)!!.temp, 0.01f) // Tokyo
        // Turning it off asks for the watch's own fix, which simulateLocation then supplies.
        click(screen.findViewById(R.id.rlUseCustomLocation)) // off again: the watch's own location is asked for
        assertFalse(screen.checked())
        w.simulateLocation(47.3769, 8.5417)
        w.awaitSync()
        assertEquals(14.2f, CorePreferenceHelper.getCurrentWeather(w.app)!!.temp, 0.01f) // Zurich
    }

    @Test
    fun switchingTheCustomPlaceOffWithoutPermissionAsksForIt() {
        val w = start()
        val screen = weatherScreen(w.openWeatherList())
        click(screen.findViewById(R.id.rlUseCustomLocation))
        // Without permission, turning the custom place off shows a toast and queues the permission
        // screen instead.
        assertEquals("Allow location access to use your current position", ShadowToast.getTextOfLatestToast())
        assertTrue(w.nextStartedCoreActivity() != null)
        // The switch and the stored flag both stay on and no sync starts, so the face keeps using
        // the custom place.
        assertTrue(screen.checked())
        assertTrue(CorePreferenceHelper.isCustomPlaceOn(w.app))
        assertFalse(w.syncing)
    }

    /**
     * Types the query and fires the search action as the keyboard would. It then idles and reads
     * each suggestion row as "primary / secondary".
     */
    private fun search(screen: View, query: String): List<String> {
        screen.findViewById<EditText>(R.id.etSearch).apply {
            setText(query)
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        TestWatch.idle(100)
        return rows(screen.findViewById<RecyclerView>(R.id.suggestionView))
            .map { text(it, R.id.tvPrimaryAddress) + " / " + text(it, R.id.tvSecondaryAddress) }.toList()
    }

    @Test
    fun choosingASearchedCityStoresItClosesTheSearchAndFetchesItsWeather() {
        val w = start()
        val activity = w.openWeatherList()
        val screen = weatherScreen(activity)
        click(screen.findViewById(R.id.rlSearchCustomLocation))
        val fragments = activity.supportFragmentManager
        val search = fragments.findFragmentByTag("location_search_fragment")!!.requireView()
        // The query "Ber" gives two cities, in this order.
        assertEquals(listOf("Bern / Bern", "Berlin / Berlin"), search(search, "Ber"))
        val suggestions = search.findViewById<RecyclerView>(R.id.suggestionView)
        // Picking the first suggestion stores it and pops the search fragment, leaving the weather
        // fragment on top.
        click(suggestions.findViewHolderForAdapterPosition(0)!!.itemView)
        assertEquals(listOf("0", "3", "weather_config_fragment"), fragments.fragments.map { it.tag })
        assertEquals("Bern, Bern, Switzerland", text(screen, R.id.tvAddress))
        // The picked city's coordinates become the custom coordinates, and the sync below fetches
        // weather for them.
        assertEquals(GeoCoordinates(46.9480, 7.4474), CorePreferenceHelper.getCustomCoordinates(w.app))
        w.awaitSync()
        assertEquals(13.1f, CorePreferenceHelper.getCurrentWeather(w.app)!!.temp, 0.01f) // Bern
        // After the sync, the weather screen shows the city name.
        assertEquals("Bern", text(screen, R.id.locationInfo))
    }

    @Test
    fun emptyQueryOrAStaleRowChangesNothing() {
        val w = start()
        val activity = w.openWeatherList()
        click(weatherScreen(activity).findViewById(R.id.rlSearchCustomLocation))
        val search = activity.supportFragmentManager.findFragmentByTag("location_search_fragment")!!.requireView()
        search(search, "Zu")
        // An empty query keeps the last results rather than clearing them.
        assertEquals(listOf("Zurich / Zurich"), search(search, ""))
        // A row tapped after its results were replaced, before they are laid out, picks nothing.
        val list = search.findViewById<RecyclerView>(R.id.suggestionView)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        (list.adapter as LocationSearchAdapter).setSearchResult(arrayListOf())
        click(row)
        // The search fragment stays on top because the stale click picks nothing.
        assertEquals("location_search_fragment", activity.supportFragmentManager.fragments.last().tag)
    }

    @Test
    fun theSearchScreenComesBackWhenTheSettingsAreRecreated() {
        start()
        val controller = Robolectric.buildActivity(ConfigActivityHolder::class.java).setup()
        TestWatch.idle(100)
        tap(controller.get(), "Weather")
        click(weatherScreen(controller.get()).findViewById(R.id.rlSearchCustomLocation))
        // The search fragment must come back from the fragment manager's saved state with a
        // working search.
        controller.recreate() // the system recreates the screen, say after a configuration change
        TestWatch.idle(100)
        val search = controller.get().supportFragmentManager.findFragmentByTag("location_search_fragment")!!.requireView()
        assertEquals(listOf("Zurich / Zurich"), search(search, "Zu"))
    }

    @Test
    fun onlyAnOpenWeatherScreenSwitchesToTheWatchLocationOnAGrant() {
        val w = start()
        val activity = w.openWeatherList()
        weatherScreen(activity)
        // Grants fine location, turns the custom place on and notifies PermissionManager as a
        // permission callback would, then idles so listeners run.
        fun grantWithCustomPlaceOn() {
            shadowOf(w.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            CorePreferenceHelper.saveCustomPlaceStatus(w.app, true)
            PermissionManager.onLocationPermissionUpdated(w.app)
            TestWatch.idle(100)
        }
        grantWithCustomPlaceOn()
        // With the weather screen open, a grant switches the custom place off so the watch's own
        // location is used.
        assertFalse(CorePreferenceHelper.isCustomPlaceOn(w.app))
        // closed as a swipe closes it; a later grant leaves the custom place on
        activity.supportFragmentManager.findFragmentByTag("weather_config_fragment")!!
            .setFragmentResult("frag_result_request_key", bundleOf("fragment_finished_key" to true))
        // Idling lets the fragment result reach its listener before the next grant.
        TestWatch.idle(100)
        grantWithCustomPlaceOn()
        // With the screen closed, the grant no longer touches the custom place.
        assertTrue(CorePreferenceHelper.isCustomPlaceOn(w.app))
    }

    @Test
    fun gpsFixStoresTheCoordinatesAndLocalityThenFetchesTheirWeather() {
        val w = start(permission = true)
        WatchGeocoder.addresses = listOf(Address(Locale.getDefault()).apply { locality = "Zurich" })
        tap(w.openWeatherList(), "Refresh")
        // Refresh with permission starts a sync that waits for a location fix.
        assertTrue(w.syncing)
        w.simulateLocation(47.3769, 8.5417)
        w.awaitSync()
        // The fix is saved as the automatic coordinates, and its locality as the location name.
        assertEquals(GeoCoordinates(47.3769, 8.5417), CorePreferenceHelper.getAutoCoordinates(w.app))
        assertEquals("Zurich", LocationController.getInstance(w.app).getLocationName())
        assertEquals(false, WatchGeocoder.onMainThread) // the lookup blocks: not on the main thread
        assertEquals(14.2f, CorePreferenceHelper.getCurrentWeather(w.app)!!.temp, 0.01f)
    }

    @Test
    fun fixWithoutLocalityKeepsTheStoredName() {
        val w = start(permission = true)
        CorePreferenceHelper.saveAutoLocationName(w.app, "Bern")
        // An address with a country but no locality leaves the stored name alone rather than
        // blanking it.
        WatchGeocoder.addresses = listOf(Address(Locale.getDefault()).apply { countryName = "Switzerland" })
        // Asks for an update directly, without the settings screen; the fix then comes from
        // simulateLocation.
        LocationController.getInstance(w.app).requestLocationUpdate()
        w.simulateLocation(47.3769, 8.5417)
        w.awaitSync()
        assertEquals("Bern", CorePreferenceHelper.getAutoLocation(w.app))
    }

    @Test
    fun permissionScreenAsksAndOnGrantRequestsTheLocation() {
        val w = start(visible = false)
        // The test takes the queued permission intent from the shadow queue and starts
        // CoreActivity with it.
        w.face.engine.onVisibilityChanged(true) // the face uses location: no permission, no custom place
        val intent = w.nextStartedCoreActivity()!!
        // Recreating right after setup checks that the permission fragment isn't added twice:
        // exactly one fragment remains.
        val controller = Robolectric.buildActivity(CoreActivity::class.java, intent).setup().recreate() // say the watch turned
        val activity = controller.get()
        assertEquals(1, activity.supportFragmentManager.fragments.size)
        val screen = activity.supportFragmentManager.findFragmentByTag("locationPermissionFragment")!!.requireView()
        click(screen.findViewById(R.id.btAllow))
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        shadowOf(w.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The grant is applied to the shadow first, then the result is delivered as the system
        // would after the dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Pausing and resuming lets the screen pick up the new permission state when it resumes.
        controller.pause().resume()
        TestWatch.idle(100)
        assertEquals("Location access is granted. Thank you!", text(screen, R.id.info))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btAllow).visibility)
        // The grant also starts a location request, seen as a sync in progress.
        assertTrue(w.syncing) // the location is asked for
        click(screen.findViewById(R.id.btOkay))
        // The okay button finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun permissionScreenIsNotShownWithACustomPlaceOrOnceAsked() {
        val w = start(visible = false)
        CorePreferenceHelper.saveCustomPlaceStatus(w.app, true)
        w.face.engine.onVisibilityChanged(true)
        // With the custom place on, becoming visible asks for nothing.
        assertNull(w.nextStartedCoreActivity())
        w.face.engine.onVisibilityChanged(false)
        CorePreferenceHelper.saveCustomPlaceStatus(w.app, false)
        w.face.engine.onVisibilityChanged(true)
        // With the custom place off, the first change to visible queues the permission screen.
        assertTrue(w.nextStartedCoreActivity() != null)
        w.face.engine.onVisibilityChanged(false)
        w.face.engine.onVisibilityChanged(true)
        // Once the screen has been asked for, later visibility changes don't ask again.
        assertNull(w.nextStartedCoreActivity())
    }

    @Test
    fun permissionRowOpensThePermissionScreen() {
        val w = start()
        tap(w.openWeatherList(), "Allow location")
        // The "Allow location" row in the weather list queues the same permission screen.
        assertTrue(w.nextStartedCoreActivity() != null)
    }
}
