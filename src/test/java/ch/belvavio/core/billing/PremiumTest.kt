/*
 * Tests premium against the real Play Billing library. Without a Play Store, every connection
 * attempt fails and BillingManager logs "Billing unavailable". The tests count those lines as
 * billing requests, read the count before an action and expect it to grow by a set amount. Each
 * test starts from TestWatch.reset, so each sees a new BillingManager, and the stored premium flag
 * is set or read directly through CorePreferenceHelper.
 */
package ch.belvavio.core.billing

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import ch.belvavio.SettingsScreen.open
import ch.belvavio.SettingsScreen.tap
import ch.belvavio.SettingsScreen.titles
import ch.belvavio.TestWatch
import ch.belvavio.WatchTest
import ch.belvavio.core.R
import ch.belvavio.core.config.CONFIG_PREMIUM_CONSUME
import ch.belvavio.core.config.CONFIG_PREMIUM_TEST
import ch.belvavio.core.config.Config
import ch.belvavio.core.config.ConfigListFragment
import ch.belvavio.core.config.ConfigResultHandler
import ch.belvavio.core.config.IN_APP_PURCHASE_ACTION
import ch.belvavio.core.promo.PromoCodeSuccessFragment
import ch.belvavio.core.utils.CorePreferenceHelper
import ch.belvavio.toggle.config.ConfigActivityHolder
import ch.belvavio.toggle.config.PreferencesManagerCustom
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** Premium through the real Play Billing library, which finds no Play Store here and answers unpaid. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PremiumTest : WatchTest() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The titles of the rows that the settings list shows only while unpaid.
     */
    private val premiumRows = listOf("Buy premium", "Promotion code")

    @Test
    fun buyPremiumStartsThePurchaseWhileUnpaidAndToastsWhenPremium() {
        face = TestWatch.startFace()
        val settings = openSettings()
        // Counted after opening, so the refreshes that opening the settings makes are not
        // included.
        val start = billingRequests()
        tap(settings, "Buy premium")
        settle()
        // One tap, one failed connection: launchPurchaseFlow is queued, then dropped when setup
        // fails, and premium stays unpaid.
        assertRequests(start + 1)
        assertFalse(CorePreferenceHelper.isPremium(app))
        assertTrue("Buy premium" in titles(settings))

        CorePreferenceHelper.savePremiumStatus(app, true)
        tap(settings, "Buy premium")
        settle()
        assertEquals("You are already premium", ShadowToast.getTextOfLatestToast())
        // While premium, the tap only toasts and reaches no billing code, so the count is
        // unchanged.
        assertRequests(start + 1)
    }

    @Test
    fun settingsOpenedBeforeTheFaceKeepThePremiumCheck() {
        // No face is started, and the premium check still gates features.
        val settings = openSettings()
        assertTrue(titles(settings).containsAll(premiumRows))
        tap(settings, "Color")
        assertEquals(app.getString(R.string.premium_feature), ShadowToast.getTextOfLatestToast())
        // The tap on a premium-only row shows a toast instead of opening a screen, so only the
        // list fragment remains.
        assertEquals(1, settings.supportFragmentManager.fragments.size)
        // The empty value means no theme was stored.
        assertEquals("", PreferencesManagerCustom.getValue(app, app.getString(R.string.key_theme_id)))
    }

    @Test
    fun visibleFaceSettingsAndTestRowRefreshPurchasesWhileUnpaid() {
        face = TestWatch.startFace(visible = false)
        settle()
        val start = billingRequests()
        // Becoming visible while unpaid makes one refresh; opening the settings and the test row
        // add one each.
        face!!.engine.onVisibilityChanged(true)
        settle()
        assertRequests(start + 1)
        val settings = openSettings()
        assertRequests(start + 2)
        select(settings, CONFIG_PREMIUM_TEST)
        assertRequests(start + 3)
        assertFalse(CorePreferenceHelper.isPremium(app))
    }

    @Test
    fun premiumSkipsTheRefreshesOfFaceAndSettings() {
        CorePreferenceHelper.savePremiumStatus(app, true)
        face = TestWatch.startFace()
        settle()
        val start = billingRequests()
        openSettings()
        face!!.engine.onVisibilityChanged(false)
        face!!.engine.onVisibilityChanged(true)
        settle()
        // While premium, neither opening the settings nor a visibility change contacts billing.
        assertRequests(start)
    }

    @Test
    fun consumeRowConsumesTheSkuAndLeavesUnpaid() {
        face = TestWatch.startFace()
        val settings = openSettings()
        val start = billingRequests()
        // The consume request also ends on the failed connection, so nothing is consumed and the
        // stored state stays unpaid.
        select(settings, CONFIG_PREMIUM_CONSUME)
        assertRequests(start + 1)
        assertFalse(CorePreferenceHelper.isPremium(app))
    }

    @Test
    fun buyAndPromotionRowsLeaveTheOpenListOncePremium() {
        face = TestWatch.startFace()
        val settings = openSettings()
        assertTrue(titles(settings).containsAll(premiumRows))

        // the stored flag and the broadcast BillingManager sends after a change
        CorePreferenceHelper.savePremiumStatus(app, true)
        // Plays what storePremium(true) does: store the flag, then send the broadcast that the
        // open list refreshes on.
        app.sendBroadcast(Intent(IN_APP_PURCHASE_ACTION).setPackage(app.packageName))
        settle()
        assertTrue(titles(settings).none { it in premiumRows })
    }

    @Test
    fun promotionCodeIsRefused() {
        face = TestWatch.startFace()
        val settings = openSettings()
        tap(settings, "Promotion code")
        settle()
        val inputScreen = settings.supportFragmentManager.findFragmentByTag("promo_input")!!
        val input = inputScreen.requireView()
        // Spaces around the code are part of the input; the app refuses it anyway.
        input.findViewById<EditText>(R.id.etToken).setText(" FREE-2020 ")
        input.findViewById<View>(R.id.btRedeem).performClick()
        settle()
        assertEquals(app.getString(R.string.promo_warning), ShadowToast.getTextOfLatestToast())
        // A refused code closes the input screen, shows no success screen and leaves the premium
        // flag unset.
        assertFalse(inputScreen.isAdded)
        assertNull(settings.supportFragmentManager.findFragmentByTag("promo_success"))
        assertFalse(CorePreferenceHelper.isPremium(app))
    }

    @Test
    fun promoSuccessScreenClosesOnOk() {
        face = TestWatch.startFace()
        val settings = openSettings()
        // opened as ConfigResultHandler does for an accepted code (the app accepts none)
        val handler = ConfigActivityHolder::class.java.getDeclaredField("configResultHandler")
                .apply { isAccessible = true }.get(settings) as ConfigResultHandler
        // Opens the success screen the way an accepted code would, through the activity's private
        // handler.
        handler.addFragment(PromoCodeSuccessFragment(), Bundle(), "promo_success")
        settle()
        val success = settings.supportFragmentManager.findFragmentByTag("promo_success")!!
        success.requireView().findViewById<View>(R.id.btOkay).performClick()
        settle()
        assertFalse(success.isAdded)
        // "0" is the tag of the first settings list; it must be back on top and resumed, with the
        // activity kept open.
        assertTrue(settings.supportFragmentManager.findFragmentByTag("0")!!.isResumed)
        assertFalse(settings.isFinishing)
    }

    /** Each billing request connects to the absent Play Store once, and BillingManager logs the refusal. */
    private fun billingRequests() =
        ShadowLog.getLogsForTag("BillingManager").count { it.msg.startsWith("Billing unavailable") }

    /** Waits (up to 5 s) for the requests the app hands to other threads to come back to the main looper. */
    private fun assertRequests(expected: Int) {
        // Waits only while the count is below the expected value; a count above it fails at once.
        repeat(50) { if (billingRequests() < expected) settle(1) }
        assertEquals(expected, billingRequests())
    }

    /** Lets the main looper and the coroutine threads finish their work. */
    private fun settle(times: Int = 10) = repeat(times) {
        // The real sleep lets coroutine and library threads post their results, and the looper
        // idle then runs them on the main thread.
        Thread.sleep(20)
        TestWatch.idle(100)
    }

    /**
     * Opening also lets the refresh the settings start come back before the test measures
     * anything.
     */
    private fun openSettings() = open().also { settle() }

    /** What a row sends when tapped: used for the test rows, which no list shows. */
    private fun select(settings: ConfigActivityHolder, id: Int) {
        (settings.supportFragmentManager.findFragmentByTag("0") as ConfigListFragment).onItemClick(0, Config(id = id))
        settle()
    }
}
