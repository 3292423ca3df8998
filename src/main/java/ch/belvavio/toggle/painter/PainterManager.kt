/*
 * Builds the background, time and complications painters, registers them in the inherited painter
 * list and forwards setting changes to all three. A tap can toggle the layout when it lands on the
 * time. The update methods re-read the stored layout, theme and ambient settings and push the
 * parsed values to each painter.
 */
package ch.belvavio.toggle.painter

import android.content.Context

import ch.belvavio.core.painter.CorePainterManager
import ch.belvavio.toggle.AnnotationConstant.AmbientMode
import ch.belvavio.toggle.AnnotationConstant.WatchMode
import ch.belvavio.toggle.R
import ch.belvavio.toggle.config.PreferencesManagerCustom
import ch.belvavio.toggle.theme.Theme
import ch.belvavio.toggle.theme.ThemeConstant
import ch.belvavio.toggle.utility.shouldChangeOnTap

import java.util.Locale

class PainterManager(private val context: Context) : CorePainterManager(context) {
    private val TAG = this::class.java.simpleName

    private var backgroundPainter: BackgroundPainter = BackgroundPainter(context)
    private var timePainter: TimePainter = TimePainter(context)
    private var complicationPainter: CustomComplicationsPainter = CustomComplicationsPainter(context)

    init {
        val shouldChangeKey = context.getString(R.string.key_should_change_on_tap)
        // shouldChangeOnTap is a top-level variable shared outside this class; only "on", ignoring
        // case and outer spaces, enables it.
        shouldChangeOnTap = PreferencesManagerCustom.getValue(context, shouldChangeKey, "off").trim().lowercase(Locale.ROOT) == "on"

        paintersList.add(backgroundPainter)
        paintersList.add(timePainter)
        paintersList.add(complicationPainter)
    }

    override fun onTap(x: Int, y: Int) {
        // Inherited tap handling runs first; the layout toggles only if the option is enabled and
        // the time painter reports a hit on the time.
        super.onTap(x, y)
        if (shouldChangeOnTap && timePainter.isTapOnTime(x.toFloat(), y.toFloat())) {
            changeWatchMode()
        }
    }

    fun changeWatchMode() {
        // toggleLayout returns the new mode, which setWatchMode applies to all three painters.
        setWatchMode(PreferencesManagerCustom.toggleLayout(context))
    }

    /**
     * Every call, even with an unchanged mode, makes the complications painter take snapshots and
     * start a fade.
     */
    fun setWatchMode(newMode: Int) {
        timePainter.updateMode(newMode)
        backgroundPainter.updateMode(newMode)
        complicationPainter.updateMode(newMode)
    }

    fun updateTapInteraction() {
        val shouldChangeKey = context.getString(R.string.key_should_change_on_tap)
        shouldChangeOnTap = PreferencesManagerCustom.getValue(context, shouldChangeKey, "off").trim().lowercase(Locale.ROOT) == "on"

        val timeModeKey = context.getString(R.string.key_time_showing_mode)
        // As in the complications painter's constructor, only "vertical" maps to VERTICAL, and
        // every other value maps to HORIZONTAL.
        val timeMode = PreferencesManagerCustom.getValue(context, timeModeKey, "vertical").lowercase(Locale.ROOT)
        val watchMode = when(timeMode) {
            "vertical" -> WatchMode.VERTICAL
            else -> WatchMode.HORIZONTAL
        }

        timePainter.updateMode(watchMode)
        backgroundPainter.updateMode(watchMode)
        complicationPainter.updateMode(watchMode)
    }

    fun updateTheme() {
        val selectedThemeKey = context.getString(R.string.key_theme_id)
        // The stored id defaults to "901" and is parsed with toInt, which throws on non-numeric
        // text.
        val selected = ThemeConstant.getTheme(PreferencesManagerCustom.getValue(context, selectedThemeKey, "901").toInt())

        backgroundPainter.updateTheme(selected)
        timePainter.updateTheme(selected)
        complicationPainter.updateTheme(selected)
    }

    fun updateAmbientMode() {
        val premiumKey = context.getString(R.string.key_premium)
        val isOwned = PreferencesManagerCustom.getValue(context, premiumKey, "0") == "1"

        val ambientModeKey = context.getString(R.string.key_ambient_mode)
        val mode = PreferencesManagerCustom.getValue(context, ambientModeKey, (if (isOwned) "full" else "time"))

        // The comparison ignores case, so "Full" gives FULL; owners default to "full" and others
        // to "time".
        val ambientMode = if (mode.equals("full", true)) AmbientMode.FULL else AmbientMode.TIME

        backgroundPainter.updateAmbient(ambientMode)
        timePainter.updateAmbient(ambientMode)
        complicationPainter.updateAmbient(ambientMode)
    }
}
