/*
 * Drives the core library's rows through the settings screen of the face the base class starts.
 * Each test taps rows by title, then checks the stored preference, the row's subtitle and the
 * values the base class's awaitSent hands back. Some tests also check the face's painters, drawn
 * pixels, started intents or toasts. Private fields are read by reflection through the base
 * class's field helper, and Robolectric shadows stand in for the power manager, package manager
 * and activity results. The qualifier runs every test on a 320 by 1600 dp screen.
 */
package ch.belvavio.core.config

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Rect
import android.net.Uri
import android.support.wearable.complications.ComplicationHelperActivity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import ch.belvavio.SettingsScreen.click
import ch.belvavio.SettingsScreen.open
import ch.belvavio.SettingsScreen.row
import ch.belvavio.SettingsScreen.tap
import ch.belvavio.SettingsScreen.text
import ch.belvavio.SettingsScreen.titles
import ch.belvavio.SettingsScreen.top
import ch.belvavio.TestWatch
import ch.belvavio.core.complication.ComplicationSelectionFragment
import ch.belvavio.core.complication.WearOsComplicationsManager
import ch.belvavio.core.enums.NotificationStatus
import ch.belvavio.core.enums.ScreenTime
import ch.belvavio.core.enums.TimeFormat
import ch.belvavio.core.utils.CorePreferenceHelper
import ch.belvavio.toggle.R
import ch.belvavio.toggle.config.ConfigActivityHolder
import ch.belvavio.toggle.config.SettingsScreenTest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy

/** The core library's rows and screens, as the face's settings screen shows them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h1600dp")
class CoreConfigScreensTest : SettingsScreenTest() {

    @Test
    fun showTapTogglesTheSettingAndTellsTheFeedbackPainter() {
        val activity = open()
        // Reaches the tap-feedback painter through the service's private painter manager.
        val painters = field(face.service, "painterManager")
        // Looked up on the manager's superclass, where the field is declared; isVisible below is
        // read from the painter's superclass in the same way.
        val feedback = field(painters, "feedBackPainter", painters.javaClass.superclass)
        fun shown() = field(feedback, "isVisible", feedback.javaClass.superclass)
        val showTap = row(activity, "Show tap")
        showTap.performClick()
        click(showTap) // a quick second tap, before the refreshed list is laid out, is ignored
        // Only the first of the two clicks took effect: the setting turned off and the painter was
        // told to hide.
        assertFalse(CorePreferenceHelper.shouldShowTap(context))
        assertEquals("Off", text(row(activity, "Show tap"), R.id.subtitleView))
        assertEquals(false, shown())
        tap(activity, "Show tap")
        assertTrue(CorePreferenceHelper.shouldShowTap(context))
        // A later tap, made after the list has settled, turns it back on and shows the painter
        // again.
        assertEquals(true, shown())
    }

    @Test
    fun screenTimeAsksFirstThenStoresTheChoiceAndHoldsTheWakeLock() {
        val activity = open()
        tap(activity, "Screen time")
        // The first tap opens a confirmation screen instead of changing the value.
        assertEquals(context.getString(R.string.confirm_title), text(top(activity), R.id.titleView))
        assertEquals(context.getString(R.string.confirm_message), text(top(activity), R.id.messageView))
        click(top(activity).findViewById(R.id.closeBtn))
        assertEquals(1, activity.supportFragmentManager.fragments.size)
        // Closing the confirmation stores nothing, so the default Time5 stays.
        assertEquals(ScreenTime.Time5, CorePreferenceHelper.getScreenTime(context))

        tap(activity, "Screen time")
        click(top(activity).findViewById(R.id.okBtn))
        // The list shows a header row, the six durations, and one last row with an empty title.
        assertEquals(listOf("Screen time") + listOf(5, 10, 15, 20, 30, 60).map { "$it seconds" } + "", titles(activity))
        tap(activity, "30 seconds")
        assertEquals(ScreenTime.Time30, CorePreferenceHelper.getScreenTime(context))
        // Taken after the choice, this is the lock held for the chosen screen time.
        val lock = ShadowPowerManager.getLatestWakeLock()
        TestWatch.idle(29_000)
        assertTrue(lock.isHeld)
        TestWatch.idle(2_000)
        // Held at 29 000 ms and released by 31 000 ms, so the lock is released close to the chosen
        // 30 seconds.
        assertFalse(lock.isHeld)
    }

    @Test
    fun notificationsCycleThroughTheFourPlaces() {
        val activity = open()
        val seen = (1..4).map {
            tap(activity, "Notifications")
            // Each tap moves to the next status, and the row's subtitle must show the stored one.
            CorePreferenceHelper.getNotificationStatus(context).also {
                assertEquals(it.toString(context), text(row(activity, "Notifications"), R.id.subtitleView))
            }
        }
        // Starting from the default, four taps visit the four statuses in this order.
        assertEquals(
            listOf(NotificationStatus.ShowTop, NotificationStatus.ShowBottom, NotificationStatus.ShowNone, NotificationStatus.ShowBoth),
            seen
        )
        // Each of the four changes is expected to send the value 12.
        assertEquals(listOf(12, 12, 12, 12), awaitSent(4))
    }

    @Test
    fun timeFormatTogglesAndTheFaceShowsAmPm() {
        // In ambient the face draws the time alone; AM/PM goes in the band under it.
        fun amPmInk() = (280 until 330).sumOf { y -> (180 until 274).count { x -> face.holder.bitmap.getPixel(x, y) != 0 } }
        face.engine.onAmbientModeChanged(true)
        face.engine.onTimeTick()
        face.run()
        // With 24-hour format, the band is empty after an ambient tick.
        assertEquals(0, amPmInk())
        val activity = open()
        tap(activity, "Time format")
        assertEquals(TimeFormat.Format12, CorePreferenceHelper.getTimeFormat(context))
        assertEquals("12 hour", text(row(activity, "Time format"), R.id.subtitleView))
        // Switching to 12-hour format is expected to send the value 11 once.
        assertEquals(listOf(11), awaitSent(1))
        face.engine.onTimeTick()
        face.run()
        // The next tick draws AM or PM into the band.
        assertTrue(amPmInk() > 0)
        tap(activity, "Time format")
        assertEquals(TimeFormat.Format24, CorePreferenceHelper.getTimeFormat(context))
    }

    @Test
    fun moreDialsOpensTheStoreDeveloperPage() {
        val activity = open()
        tap(activity, "More dials")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val intent = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://play.google.com/store/apps/dev?id=8500192684173188557", intent.dataString)
        // The page opens in a new task, because the row starts it outside an activity task of its
        // own.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // With no handler for that page the app's own store page opens, and with none for that either a toast says so.
        app.checkActivities(true)
        val details = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}"))
        val store = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } }
        shadowOf(context.packageManager).addResolveInfoForIntent(details, store)
        // Only the app's own store page resolves now, so that page opens instead.
        tap(activity, "More dials")
        val fallback = app.nextStartedActivity
        assertEquals(details.data, fallback.data)
        assertTrue(fallback.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        shadowOf(context.packageManager).removeResolveInfosForIntent(details, "store")
        tap(activity, "More dials")
        // When nothing resolves either page, a toast is shown instead of a started activity.
        assertEquals("Unable to load, Please try again later!", ShadowToast.getTextOfLatestToast())
        clearToasts()
        ShadowToast.reset()
        ConfigResultParser(context).handleResult(ch.belvavio.core.config.Config(id = 13)) // the same request through the parser
        // The parser gives the same toast for that config, so both paths share the fallback.
        assertEquals("Unable to load, Please try again later!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun promotionCodeIsCheckedByTheAppAndRefused() {
        val activity = open()
        // Records the codes the app's token check is asked about; the check itself stays the app's.
        val handler = field(activity, "configResultHandler")
        val tokens = mutableListOf<String>()
        // The proxy records the code passed to each isTokenValid call, then forwards every call to
        // the activity, so the app's check still decides.
        ConfigResultHandler::class.java.getDeclaredField("mainAppHolder").apply { isAccessible = true }.set(handler,
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ConfigResultHandler.IAppHolder::class.java)) { _, m, args ->
                if (m.name == "isTokenValid") tokens += args[0] as String
                // The forwarding requires the activity to implement IAppHolder.
                m.invoke(activity, *args)
            })
        listOf("  Summer2024 ", "").forEach { code ->
            tap(activity, "Promotion code")
            top(activity).findViewById<TextView>(R.id.etToken).text = code
            click(top(activity).findViewById(R.id.btRedeem))
            // A refused code closes the input screen and leaves only the list.
            assertEquals(1, activity.supportFragmentManager.fragments.size)
            assertEquals(context.getString(R.string.promo_warning), ShadowToast.getTextOfLatestToast())
            ShadowToast.reset()
            clearToasts()
        }
        // The check received "summer2024" for "  Summer2024 ": the app trims and lower-cases the
        // code before the check, and the empty code reaches it too.
        assertEquals(listOf("summer2024", ""), tokens)
        assertFalse(CorePreferenceHelper.isPremium(context))
    }

    @Test
    fun complicationSlotsOpenTheChooserAndTakeItsResult() {
        // Premium is stored first so the Complications row opens its screen.
        CorePreferenceHelper.savePremiumStatus(context, true)
        val activity = open()
        tap(activity, "Complications")
        val cm = WearOsComplicationsManager.getInstance(context)
        val ids = cm.getComplicationsIds().map { it.value }
        // The screen's own layout comes first, then one holder per slot.
        fun slots(activity: ConfigActivityHolder) = ids.indices.map { (top(activity) as ViewGroup).getChildAt(it + 1) }
        fun background(i: Int) = slots(activity)[i].findViewById<ImageView>(R.id.complication_background).drawable
        // Each slot holder must sit at the bounds the manager reports for that slot's id.
        slots(activity).zip(ids).forEach { (slot, id) ->
            assertEquals(cm.findBoundsById(id), Rect(slot.left, slot.top, slot.right, slot.bottom))
        }
        // Before any choice, every slot shows the add background.
        assertTrue(ids.indices.all { background(it).isRes(R.drawable.add_complication) })

        val id = ids[0]
        val icon = slots(activity)[0].findViewById<ImageView>(R.id.complication_icon)
        // Clicks the first slot's icon, opens the chooser with the intent it started, and hands
        // its result back to the settings activity. The default of -1 uses the chooser's own
        // result code; any other value replaces it.
        fun choose(code: Int = -1): Intent {
            click(icon)
            val request = shadowOf(activity).nextStartedActivityForResult
            val chooser = Robolectric.buildActivity(ComplicationHelperActivity::class.java, request.intent).create().get()
            shadowOf(activity).receiveResult(request.intent, if (code == -1) shadowOf(chooser).resultCode else code, shadowOf(chooser).resultIntent)
            TestWatch.idle(100)
            return request.intent
        }
        val intent = choose()
        assertEquals(id, intent.getIntExtra("android.support.wearable.complications.EXTRA_COMPLICATION_ID", -1))
        // The chooser request carries the slot's id and its supported types.
        assertArrayEquals(cm.getSupportedTypesFromId(id), intent.getIntArrayExtra("android.support.wearable.complications.EXTRA_SUPPORTED_TYPES"))
        // An accepted choice sets the slot's flag, swaps in the added background, shows an icon
        // and is expected to send the value 60 once.
        assertTrue(CorePreferenceHelper.isFlagSet(context, id.toString()))
        assertTrue(background(0).isRes(R.drawable.added_complication))
        assertNotNull(icon.drawable)
        assertEquals(listOf(60), awaitSent(1))

        // A cancelled chooser changes nothing.
        choose(Activity.RESULT_CANCELED)
        assertTrue(CorePreferenceHelper.isFlagSet(context, id.toString()))
        // A cancelled chooser leaves the flag set, and no new value is expected beyond the 60
        // already sent.
        assertEquals(listOf(60), awaitSent(2))

        // Opened again, the screen shows the chosen provider on its slot only.
        val again = open()
        tap(again, "Complications")
        // A screen opened later reads the stored choice: only the first slot shows as added.
        assertTrue(slots(again)[0].findViewById<ImageView>(R.id.complication_background).drawable.isRes(R.drawable.added_complication))
        assertTrue(slots(again)[1].findViewById<ImageView>(R.id.complication_background).drawable.isRes(R.drawable.add_complication))

        val provider = ComplicationHelperActivity.getChosenProvider(cm.componentName, id)
        // A null choice makes the chooser return no provider; finally restores the provider even
        // if choose throws.
        ComplicationHelperActivity.setNextChoice(null)
        try { choose() } finally { ComplicationHelperActivity.setNextChoice(provider) }
        // With no provider returned, the flag is cleared, the add background comes back and the
        // icon is removed.
        assertFalse(CorePreferenceHelper.isFlagSet(context, id.toString()))
        assertTrue(background(0).isRes(R.drawable.add_complication))
        assertNull(icon.drawable)
    }

    @Test
    fun aChooserResultReachesItsSlotThoughTheScreenWasRecreatedMeanwhile() {
        CorePreferenceHelper.savePremiumStatus(context, true)
        val controller = Robolectric.buildActivity(ConfigActivityHolder::class.java).setup()
        TestWatch.idle(100)
        tap(controller.get(), "Complications")
        // The complication screen is looked up on the current activity, which recreate replaces,
        // and its first slot is child 1.
        fun slot() = controller.get().supportFragmentManager.fragments.filterIsInstance<ComplicationSelectionFragment>()
            .single().requireView().let { (it as ViewGroup).getChildAt(1) }
        click(slot().findViewById(R.id.complication_icon))
        val request = shadowOf(controller.get()).nextStartedActivityForResult
        val chooser = shadowOf(Robolectric.buildActivity(ComplicationHelperActivity::class.java, request.intent).create().get())
        controller.recreate() // say the watch's configuration changed while the chooser was open
        // The result is dispatched to the new activity's registry under the original request code,
        // as after a real recreation.
        controller.get().activityResultRegistry.dispatchResult(request.requestCode, chooser.resultCode, chooser.resultIntent)
        TestWatch.idle(100)
        val id = WearOsComplicationsManager.getInstance(context).getComplicationsIds()[0].value
        assertTrue(CorePreferenceHelper.isFlagSet(context, id.toString()))
        // The choice still lands on the first slot: its flag is set and the recreated screen shows
        // it as added.
        assertTrue(slot().findViewById<ImageView>(R.id.complication_background).drawable.isRes(R.drawable.added_complication))
    }
}
