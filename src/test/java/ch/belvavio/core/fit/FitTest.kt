/*
 * Exercises the fit settings and the fit data flow under Robolectric, with a tall screen
 * qualifier. The private helpers read the settings screen as the user sees it: rows as joined
 * text, the info line, and the visibility of the login and logout buttons. signIn runs the sign-in
 * activity for an intent and returns its result code. The tests run from enabling fit, which
 * queues a CoreActivity intent for the permission screen, through signing in and out on the
 * account screen. They end with reading daily totals from the fitness store into preferences and
 * announcing them over the wearable data layer. The shadow application's queue of started
 * activities is how each test sees whether a screen was asked for.
 */
package ch.belvavio.core.fit

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import ch.belvavio.SettingsScreen.click
import ch.belvavio.SettingsScreen.open
import ch.belvavio.SettingsScreen.row
import ch.belvavio.SettingsScreen.tap
import ch.belvavio.SettingsScreen.text
import ch.belvavio.SettingsScreen.texts
import ch.belvavio.SettingsScreen.top
import ch.belvavio.TestWatch
import ch.belvavio.WatchTest
import ch.belvavio.core.Core
import ch.belvavio.core.CoreActivity
import ch.belvavio.core.R
import ch.belvavio.core.enums.DistanceUnit
import ch.belvavio.core.utils.CorePreferenceHelper
import ch.belvavio.toggle.config.ConfigActivityHolder
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.SignInActivity
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessStore
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.Wearable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h900dp")
class FitTest : WatchTest() {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The shadow application records started activities and granted permissions, and
     * nextStartedActivity pops one intent from its queue on each call.
     */
    private val app = shadowOf(RuntimeEnvironment.getApplication())

    // --- the user's side: the settings screen and its rows

    /** The rows of the list on top, as "title|subtitle" (subtitle left out when hidden). */
    private fun rows(activity: ConfigActivityHolder) = texts(activity).map { it.joinToString("|") }.filter { it.isNotEmpty() }

    /**
     * Reads the info text of whichever screen is currently on top.
     */
    private fun info(activity: AppCompatActivity) = text(top(activity), R.id.info)

    /**
     * True only for VISIBLE, so both GONE and INVISIBLE count as hidden.
     */
    private fun shown(activity: AppCompatActivity, id: Int) = top(activity).findViewById<View>(id).visibility == View.VISIBLE

    /** Runs the stand-in sign-in screen for the intent, as the system would, and returns its result code. */
    private fun signIn(intent: Intent): Int =
        shadowOf(Robolectric.buildActivity(SignInActivity::class.java, intent).setup().get()).resultCode

    /**
     * Polls for work finished off the main thread: each pass idles the watch and sleeps 5 ms, for
     * at most 10 seconds. It returns silently on timeout, so a failure shows up in the caller's
     * asserts rather than here.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            TestWatch.idle(10)
            Thread.sleep(5)
        }
    }

    // --- the tests

    @Test
    fun enableFitAsksOnceThenOpensNothing() {
        Core.Setup.enableFit(context)
        // Enabling fit the first time queues one CoreActivity intent and sets the permission flag,
        // and that flag is what keeps the second call below from asking again.
        val ask = app.nextStartedActivity
        assertEquals(CoreActivity::class.java.name, ask.component!!.className)
        assertTrue(CorePreferenceHelper.isFlagSet(context, FitManager.FIT_PERMISSION_FLAG))
        // CoreActivity opens the fit account screen from that intent
        val core = Robolectric.buildActivity(CoreActivity::class.java, ask).setup().get()
        TestWatch.idle(100)
        // After idling, the activity holds exactly one fragment, the fit permission fragment, with
        // its login button showing.
        assertTrue(core.supportFragmentManager.fragments.single() is FitPermissionFragment)
        assertTrue(shown(core, R.id.login))

        Core.Setup.enableFit(context)
        assertNull(app.nextStartedActivity)
        // The second call still turns fit on; it just starts nothing.
        assertTrue(Core.Setup.useFit)
    }

    @Test
    fun fitListShowsAccountUnitAndPermissionRow() {
        Core.Setup.enableFit(context)
        var screen = open()
        assertTrue(rows(screen).contains("Fit|Signed out"))
        tap(screen, "Fit")
        // Before sign-in, the sub-list shows the account row signed out, the default kilometers
        // unit and a row asking for location.
        assertEquals(listOf("Fit", "Account|Signed out", "Distance unit|Kilometers", "Allow location"), rows(screen))

        // signed in with location allowed: the account's email, no permission row, no "signed out" in the main list
        signIn(FitManager(context).getClient().signInIntent)
        // Granting fine location is what drops the "Allow location" row from the list checked
        // below.
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        screen = open()
        assertTrue(rows(screen).contains("Fit"))
        tap(screen, "Fit")
        assertEquals(listOf("Fit", "Account|wearer@localhost", "Distance unit|Kilometers"), rows(screen))
    }

    @Test
    fun accountScreenSignsInAndOut() {
        Core.Setup.enableFit(context)
        // Drops the intent queued by enableFit so it can't be mistaken for the sign-in request
        // below.
        app.clearNextStartedActivities()
        val screen = open()
        tap(screen, "Fit")
        tap(screen, "Account")
        assertEquals("You are not logged in. Please login to start using google fit.", info(screen))
        assertTrue(shown(screen, R.id.login))

        click(top(screen).findViewById(R.id.login))
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(SignInActivity::class.java.name, request.intent.component!!.className)
        // Hands the sign-in activity's own result code back to the screen, as the system would for
        // a result request.
        shadowOf(screen).receiveResult(request.intent, signIn(request.intent), null)
        TestWatch.idle(100)
        assertEquals("Welcome Wearer! You are logged in to fit using wearer@localhost", info(screen))
        assertTrue(shown(screen, R.id.logout) && !shown(screen, R.id.login))

        click(top(screen).findViewById(R.id.logout))
        assertEquals("You are not logged in. Please login to start using google fit.", info(screen))
        assertTrue(shown(screen, R.id.login) && !shown(screen, R.id.logout))
        // Logging out also clears the last signed-in account.
        assertNull(GoogleSignIn.getLastSignedInAccount(context))
        // revoked: signing in again without the fit scopes doesn't bring the fit grant back
        signIn(GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN).signInIntent)
        // Signing in again with only the default options gives an account but not the fit grant,
        // so the grant stays off after the revoke.
        assertTrue(!FitManager.isFitPermissionGranted(context))
    }

    @Test
    fun cancelledSignInKeepsTheLoginView() {
        // Opens CoreActivity straight on the fit permission fragment, using the same extra that
        // enableFit puts in its intent.
        val core = Robolectric.buildActivity(CoreActivity::class.java,
            Intent(context, CoreActivity::class.java).putExtra(CoreActivity.FRAGMENT_REQUEST, CoreActivity.FIT_PERMISSION))
            .setup().get()
        TestWatch.idle(100)
        click(top(core).findViewById(R.id.login))
        val request = shadowOf(core).nextStartedActivityForResult
        // A cancelled result leaves the login button showing and stores no account.
        shadowOf(core).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        TestWatch.idle(100)
        assertTrue(shown(core, R.id.login) && !shown(core, R.id.logout))
        assertNull(GoogleSignIn.getLastSignedInAccount(context))
    }

    @Test
    fun distanceUnitTogglesAndConvertsStoredDistance() {
        Core.Setup.enableFit(context)
        CorePreferenceHelper.saveDistance(context, 10f)
        val screen = open()
        tap(screen, "Fit")
        tap(screen, "Distance unit")
        assertEquals(DistanceUnit.Miles, CorePreferenceHelper.getDistanceUnit(context))
        assertEquals(DistanceUnit.Miles.toString(context), text(row(screen, "Distance unit"), R.id.subtitleView))
        // Switching to miles converts the stored 10 in place: 10 × 0.621371 = 6.21371. Switching
        // back gives 10 again, within the 1e-4 tolerance.
        assertEquals(6.21371f, CorePreferenceHelper.getDistance(context), 1e-4f)
        tap(screen, "Distance unit")
        assertEquals(DistanceUnit.Kilometers, CorePreferenceHelper.getDistanceUnit(context))
        assertEquals(10f, CorePreferenceHelper.getDistance(context), 1e-4f)
    }

    @Test
    fun dailyTotalsAreReadStoredAndAnnounced() {
        signIn(FitManager(context).getClient().signInIntent)
        val now = System.currentTimeMillis()
        // Two step records on the same day sum to 1200 + 300 = 1500.
        FitnessStore.record(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 1200f, now)
        FitnessStore.record(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 300f, now)
        // The 2500 recorded here is read back below as 2.5, a factor of 1000 between the fitness
        // value and the stored distance.
        FitnessStore.record(DataType.TYPE_DISTANCE_DELTA, Field.FIELD_DISTANCE, 2500f, now)
        // 123.9 is stored as 123, so the fraction is dropped, not rounded.
        FitnessStore.record(DataType.TYPE_CALORIES_EXPENDED, Field.FIELD_CALORIES, 123.9f, now)
        val paths = mutableListOf<String>()
        // Collects the paths announced on the data layer, which is how the test knows the update
        // has finished.
        Wearable.getDataClient(context).addListener(DataClient.OnDataChangedListener { events ->
            events.forEach { paths.add(it.dataItem.uri.path!!) }
        })

        FitManager(context).requestDataUpdate()
        // The read runs asynchronously, so the test waits for the first announcement rather than a
        // fixed delay.
        idleUntil { paths.isNotEmpty() }

        // Exactly one announcement, on the fit-updated path.
        assertEquals(listOf("/fit_data_updated"), paths)
        assertEquals(1500, CorePreferenceHelper.getSteps(context))
        assertEquals(2.5f, CorePreferenceHelper.getDistance(context), 1e-4f)
        assertEquals(123, CorePreferenceHelper.getCalories(context))
        val account = GoogleSignIn.getLastSignedInAccount(context)!!
        // Reading the totals also subscribes the recording client to all three data types.
        val subscribed = Fitness.getRecordingClient(context, account).listSubscriptions().result.map { it.dataType }
        assertTrue(subscribed.containsAll(listOf(DataType.TYPE_STEP_COUNT_DELTA,
            DataType.TYPE_DISTANCE_DELTA, DataType.TYPE_CALORIES_EXPENDED)))
    }

    @Test
    fun withoutTheFitGrantTheAccountScreenOpensOnce() {
        // signed out: nothing to ask for
        FitManager(context).requestDataUpdate()
        // With no signed-in account, an update request starts no activity.
        assertNull(app.nextStartedActivity)

        signIn(GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN).signInIntent)
        FitManager(context).requestDataUpdate()
        TestWatch.idle(100)
        val ask = app.nextStartedActivity
        // Signed in without the fit scopes, the first update asks for the grant through
        // CoreActivity's fit permission fragment.
        assertEquals(CoreActivity.FIT_PERMISSION, ask.getIntExtra(CoreActivity.FRAGMENT_REQUEST, 0))
        FitManager(context).requestDataUpdate()
        TestWatch.idle(100)
        // A second update doesn't ask again, and without the grant no steps are read, so they stay
        // at 0.
        assertNull(app.nextStartedActivity)
        assertEquals(0, CorePreferenceHelper.getSteps(context))
    }
}
