/*
 * Checks the extra rows of the core settings list under Robolectric: the date format row, the
 * complication layout row, and which rows the main list holds for a given face setup. Each test
 * sets up the face through Core.Setup or TestWatch and opens the settings screen with the
 * SettingsScreen helpers. It then clicks rows and reads back both the stored preference through
 * CorePreferenceHelper and the row's subtitle, so each change is checked in storage and on screen.
 * The layout test also reads the running engine's active complication ids, which ties the settings
 * list to the live face.
 */
package ch.belvavio.core.config

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import ch.belvavio.SettingsScreen.click
import ch.belvavio.SettingsScreen.open
import ch.belvavio.SettingsScreen.row
import ch.belvavio.SettingsScreen.text
import ch.belvavio.TestWatch
import ch.belvavio.WatchTest
import ch.belvavio.core.Core
import ch.belvavio.core.R
import ch.belvavio.core.complication.ComplicationId
import ch.belvavio.core.complication.ComplicationIntent
import ch.belvavio.core.complication.ComplicationsLayout
import ch.belvavio.core.complication.WearOsComplicationsManager
import ch.belvavio.core.enums.DateFormat
import ch.belvavio.core.enums.SecondMovement
import ch.belvavio.core.utils.CorePreferenceHelper
import ch.belvavio.core.widget.CircledImageView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CoreExtrasConfigTest : WatchTest() {
    /**
     * The application context is the one the preference helpers write to, so the tests read back
     * what the screen stored.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun dateFormatRowTogglesDayFirstAndMonthFirst() {
        Core.Setup.enableDate()
        val activity = open()
        // With the date enabled and nothing saved, the row starts day first.
        assertEquals("dd.mm.yy", text(row(activity, CONFIG_DATE_FORMAT), R.id.subtitleView))
        click(row(activity, CONFIG_DATE_FORMAT))
        // Each click flips between the two formats and saves the new one, so the second click
        // below brings it back to day first.
        assertEquals(DateFormat.MonthFirst, CorePreferenceHelper.getDateFormat(context))
        assertEquals("mm.dd.yy", text(row(activity, CONFIG_DATE_FORMAT), R.id.subtitleView))
        click(row(activity, CONFIG_DATE_FORMAT))
        assertEquals(DateFormat.DayFirst, CorePreferenceHelper.getDateFormat(context))
    }

    @Test
    fun layoutRowCyclesTheFacesComplicationLayoutsOnTheEngine() {
        // The started face is kept in the inherited face field, whose engine is read below.
        face = TestWatch.startFace()
        CorePreferenceHelper.savePremiumStatus(context, true)
        // A face that gives two layouts, each with a name and an icon.
        WearOsComplicationsManager.getInstance(context).initializeComplications(arrayListOf(
                ComplicationsLayout(intents = arrayListOf(slot(ComplicationId.LEFT), slot(ComplicationId.RIGHT)),
                        name = "Sides", iconRes = R.drawable.ic_horizontal),
                ComplicationsLayout(intents = arrayListOf(slot(ComplicationId.TOP)),
                        name = "Top", iconRes = R.drawable.ic_vertical)))
        val engine = face!!.engine
        // Before any settings change, the engine runs the first layout, whose two slots give the
        // ids 1 and 2.
        assertArrayEquals(intArrayOf(1, 2), engine.activeComplications)

        val activity = open()
        // Clicking the layout row opens the complication sub-list, where the selection and
        // layout-change rows are then looked up.
        click(row(activity, CONFIG_COMPLICATION_LAYOUT))
        row(activity, CONFIG_COMPLICATION_SELECTION)
        val layoutRow = row(activity, CONFIG_COMPLICATION_CHANGE_LAYOUT)
        assertEquals("Sides", text(layoutRow, R.id.subtitleView))
        val icon = layoutRow.findViewById<CircledImageView>(R.id.configIcon).imageDrawable as BitmapDrawable
        // The row's icon is compared pixel for pixel with the first layout's drawable, so a wrong
        // icon fails even when the name is right.
        assertTrue(icon.bitmap.sameAs(BitmapFactory.decodeResource(context.resources, R.drawable.ic_horizontal)))

        click(row(activity, CONFIG_COMPLICATION_CHANGE_LAYOUT))
        // One click moves to layout index 1, saves it and swaps the engine's slots to the Top
        // layout's single id.
        assertEquals(1, CorePreferenceHelper.getCurrentComplicationLayout(context))
        assertEquals("Top", text(row(activity, CONFIG_COMPLICATION_CHANGE_LAYOUT), R.id.subtitleView))
        assertArrayEquals(intArrayOf(3), engine.activeComplications)
        // From the last layout it wraps to the first.
        click(row(activity, CONFIG_COMPLICATION_CHANGE_LAYOUT))
        assertEquals(0, CorePreferenceHelper.getCurrentComplicationLayout(context))
        assertArrayEquals(intArrayOf(1, 2), engine.activeComplications)
    }

    @Test
    fun dateAndSecondMovementRowsAreListedOnlyForTheFacesThatEnableThem() {
        // A local function, so each call rebuilds the list from the current setup rather than
        // reusing an earlier one.
        fun rows() = getCoreConfigList(context, CONFIG_MAIN_CORE).associateBy { it.id }
        assertFalse(rows().keys.any { it == CONFIG_DATE_FORMAT || it == CONFIG_SECOND_MOVEMENT })
        Core.Setup.enableDate()
        // An analog face without a second hand gets the date row but still no second movement row.
        Core.Setup.enableAnalog(hasNoSecond = true)
        assertTrue(CONFIG_DATE_FORMAT in rows())
        assertFalse(CONFIG_SECOND_MOVEMENT in rows())
        Core.Setup.enableAnalog()
        CorePreferenceHelper.saveSecondMovement(context, SecondMovement.Fluid)
        // The subtitle shows the saved movement's name, read from the same string resource the row
        // uses.
        assertEquals(context.getString(R.string.menu_second_movement_fluid), rows()[CONFIG_SECOND_MOVEMENT]!!.subtitle)
    }

    /**
     * Every slot gets the same 80 by 80 bounds at the origin; only the id differs between slots.
     */
    private fun slot(id: ComplicationId) = ComplicationIntent(id = id, configBounds = Rect(0, 0, 80, 80))
}
