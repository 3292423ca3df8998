/*
 * Tests the settings activity as a user meets it, through the SettingsScreen helpers that open it,
 * find rows by title, and read or tap them. Before each test the base class resets the watch,
 * starts the face and listens on the data layer. Preferences are seeded before open(), because the
 * list reads them when it is built. A tap's effect is checked three ways: the stored preference
 * through stored(), the row's subtitle or icon, and the config ids the screen sends, which are
 * collected by awaitSent in the order they were sent. swipe closes the top screen, and the next
 * screen shows the values changed below it.
 */
package ch.belvavio.toggle.config

import android.content.Intent
import android.graphics.Color
import android.widget.TextView
import ch.belvavio.SettingsScreen.click
import ch.belvavio.SettingsScreen.open
import ch.belvavio.SettingsScreen.row
import ch.belvavio.SettingsScreen.rows
import ch.belvavio.SettingsScreen.tap
import ch.belvavio.SettingsScreen.text
import ch.belvavio.SettingsScreen.titles
import ch.belvavio.TestWatch
import ch.belvavio.core.config.IN_APP_PURCHASE_ACTION
import ch.belvavio.core.utils.CorePreferenceHelper
import ch.belvavio.core.widget.CircledImageView
import ch.belvavio.toggle.R
import ch.belvavio.toggle.theme.ThemeConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The settings screen's main list and the face's own rows. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h1600dp")
class ConfigActivityHolderTest : SettingsScreenTest() {

    @Test
    fun mainListShowsTheFaceRowsThenTheCoreRows() {
        // The rows are collected into a list because they are walked twice, once for the texts and
        // once for the icons.
        val rows = rows(open()).toList()
        // Each triple is title, subtitle and icon; an icon of 0 means the icon is not checked, as
        // for the "Settings" header and the empty trailing row.
        val expected = listOf(
            Triple("Settings", null, 0),
            Triple("Color", "Bright White", R.drawable.ic_color),
            Triple("Display Mode", null, R.drawable.ic_tap),
            Triple("Ambient Mode", "Time", R.drawable.ic_ambient),
            Triple("Complications", null, R.drawable.ic_add_circle_outline),
            Triple("Show tap", "On", R.drawable.ic_tap),
            Triple("Screen time", "5 s", R.drawable.ic_brightness),
            Triple("Notifications", "Top and bottom", R.drawable.ic_notif),
            Triple("Time format", "24 hour", R.drawable.ic_access_time),
            Triple("More dials", null, R.drawable.ic_more),
            Triple("Buy premium", null, R.drawable.ic_buy),
            Triple("Promotion code", null, R.drawable.gift_icon),
            Triple("", null, 0)
        )
        // Comparing whole lists checks the order and the count as well: 13 rows, header and
        // trailing row included.
        assertEquals(expected.map { it.first to it.second }, rows.map { text(it, R.id.titleView) to text(it, R.id.subtitleView) })
        // zip pairs the rows with the expected entries by position. The assertion message names
        // the row that fails, and isRes compares the two bitmaps pixel by pixel.
        rows.zip(expected).filter { it.second.third != 0 }.forEach { (row, e) ->
            assertTrue(e.first, row.icon().isRes(e.third))
        }
    }

    @Test
    fun mainListShowsTheStoredThemeAndAmbientMode() {
        // An unknown theme id falls back to the first theme.
        PreferencesManagerCustom.setValue(context, context.getString(R.string.key_theme_id), "999")
        // Written before open(), so the list built on opening reads "Full" as its subtitle.
        PreferencesManagerCustom.setValue(context, context.getString(R.string.key_ambient_mode), "Full")
        val activity = open()
        assertEquals("Bright White", text(row(activity, "Color"), R.id.subtitleView))
        assertEquals("Full", text(row(activity, "Ambient Mode"), R.id.subtitleView))
    }

    @Test
    fun colorIsPremiumThenChoosingAThemeStoresItAndTellsTheFace() {
        val locked = open()
        val color = row(locked, "Color")
        // A gray title marks a premium row while premium status is not saved.
        assertEquals(Color.GRAY, color.findViewById<TextView>(R.id.titleView).currentTextColor)
        click(color)
        assertEquals(context.getString(R.string.premium_feature), ShadowToast.getTextOfLatestToast())
        // The locked row opens nothing: only the main list's fragment is present.
        assertEquals(1, locked.supportFragmentManager.fragments.size)

        CorePreferenceHelper.savePremiumStatus(context, true)
        // A new activity is opened so that the list is built with premium status set.
        val activity = open()
        tap(activity, "Color")
        val themes = ThemeConstant.themeList
        // The header "Color", each theme name in list order, then two empty trailing rows.
        val themeList = listOf("Color") + themes.map { it.themeName } + listOf("", "")
        assertEquals(themeList, titles(activity))
        // drop(1) skips the header. zip stops at the shorter sequence, so the two trailing rows
        // are not checked against a theme.
        rows(activity).drop(1).zip(themes.asSequence()).forEach { (row, theme) ->
            val circle = row.findViewById<CircledImageView>(R.id.configIcon).circleColorStateList.defaultColor
            assertEquals(theme.themeName, context.getColor(theme.secondaryColor), circle)
        }
        tap(activity, "Milano Red")
        // The theme id is stored as a string.
        assertEquals("902", stored(R.string.key_theme_id))
        // Exactly one data item, carrying id 110, reaches the listener after the theme is chosen.
        assertEquals(listOf(110), awaitSent(1))
        activity.swipe()
        assertEquals("Milano Red", text(row(activity, "Color"), R.id.subtitleView))
        // Opened again, the theme list is the same (the trailing header is not added to the shared list).
        tap(activity, "Color")
        assertEquals(themeList, titles(activity))
    }

    @Test
    fun displayModeSubListTogglesChangeOnTapAndTheLayout() {
        val activity = open()
        tap(activity, "Display Mode")
        // Two toggles between the header and an empty trailing row.
        assertEquals(listOf("Display Mode", "Change on Tap", "Vertical/Horizontal", ""), titles(activity))
        assertEquals("off", text(row(activity, "Change on Tap"), R.id.subtitleView))
        assertTrue(row(activity, "Change on Tap").icon().isRes(R.drawable.ic_tap))
        assertEquals("vertical", text(row(activity, "Vertical/Horizontal"), R.id.subtitleView))
        assertTrue(row(activity, "Vertical/Horizontal").icon().isRes(R.drawable.ic_vertical))

        // Each tap changes the stored value and the row's subtitle at once, without reopening the
        // sub-list.
        tap(activity, "Change on Tap")
        assertEquals("on", stored(R.string.key_should_change_on_tap))
        assertEquals("on", text(row(activity, "Change on Tap"), R.id.subtitleView))
        tap(activity, "Vertical/Horizontal")
        assertEquals("horizontal", stored(R.string.key_time_showing_mode))
        assertEquals("horizontal", text(row(activity, "Vertical/Horizontal"), R.id.subtitleView))
        // One id per tap, in tap order: 210 for Change on Tap, then 220 for the layout.
        assertEquals(listOf(210, 220), awaitSent(2))

        // After going back and reopening, the icons follow the stored values: ic_touch for "on",
        // ic_horizontal for "horizontal".
        activity.swipe()
        tap(activity, "Display Mode")
        assertEquals("on", text(row(activity, "Change on Tap"), R.id.subtitleView))
        assertTrue(row(activity, "Change on Tap").icon().isRes(R.drawable.ic_touch))
        assertEquals("horizontal", text(row(activity, "Vertical/Horizontal"), R.id.subtitleView))
        assertTrue(row(activity, "Vertical/Horizontal").icon().isRes(R.drawable.ic_horizontal))
        // The second taps switch both values back, so each toggle is checked in both directions.
        tap(activity, "Change on Tap")
        assertEquals("off", stored(R.string.key_should_change_on_tap))
        tap(activity, "Vertical/Horizontal")
        assertEquals("vertical", stored(R.string.key_time_showing_mode))
    }

    @Test
    fun layoutReadsVerticalInAnyLetterCase() {
        PreferencesManagerCustom.setValue(context, context.getString(R.string.key_time_showing_mode), "Vertical")
        val activity = open()
        tap(activity, "Display Mode")
        tap(activity, "Vertical/Horizontal")
        // "Vertical" with a capital V is taken as vertical, since one tap switches it to
        // "horizontal".
        assertEquals("horizontal", stored(R.string.key_time_showing_mode))
    }

    @Test
    fun ambientModeTogglesTimeAndFull() {
        CorePreferenceHelper.savePremiumStatus(context, true)
        val activity = open()
        // Ambient Mode switches on the main list itself with no sub-list: "Time" becomes "Full",
        // then "Time" again. Each tap sends id 300.
        tap(activity, "Ambient Mode")
        assertEquals("Full", stored(R.string.key_ambient_mode))
        assertEquals("Full", text(row(activity, "Ambient Mode"), R.id.subtitleView))
        tap(activity, "Ambient Mode")
        assertEquals("Time", stored(R.string.key_ambient_mode))
        assertEquals(listOf(300, 300), awaitSent(2))
    }

    @Test
    fun swipingClosesTheTopScreenAndTheLastOneFinishes() {
        val activity = open()
        tap(activity, "Display Mode")
        activity.swipe()
        // The first swipe removes the Display Mode screen and leaves only the main list.
        assertEquals(1, activity.supportFragmentManager.fragments.size)
        assertEquals("Settings", titles(activity).first())
        assertFalse(activity.isFinishing)
        activity.swipe()
        // Swiping the last screen finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun purchaseDataBroadcastRebuildsTheOpenList() {
        val activity = open()
        // The list was built before premium status was saved, so it only changes through the
        // broadcast. setPackage addresses the broadcast to this app, and idle(100) lets the
        // receiver run.
        CorePreferenceHelper.savePremiumStatus(context, true)
        context.sendBroadcast(Intent(IN_APP_PURCHASE_ACTION).setPackage(context.packageName))
        TestWatch.idle(100)
        // After the rebuild, "Buy premium" and "Promotion code" are gone: the list ends at "More
        // dials" and the empty trailing row.
        assertEquals(listOf("Time format", "More dials", ""), titles(activity).takeLast(3))
        // Premium rows are enabled again on the rebuild.
        assertNotEquals(Color.GRAY, row(activity, "Color").findViewById<TextView>(R.id.titleView).currentTextColor)
        tap(activity, "Color")
        // The tap now opens the theme sub-list, whose header is "Color", instead of showing the
        // premium toast.
        assertEquals("Color", titles(activity).first())
    }
}
