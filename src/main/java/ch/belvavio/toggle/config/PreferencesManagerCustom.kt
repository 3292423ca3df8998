/*
 * Reads and writes string settings in the app's default shared preferences, and keeps the watch
 * layout mode there as the text "vertical" or "horizontal". toggleLayout reads the mode through
 * getCurrentMode, stores the opposite text with setValue and returns the matching WatchMode
 * constant, so callers get the new mode without reading it again.
 */
package ch.belvavio.toggle.config

import android.content.Context
import android.preference.PreferenceManager

import ch.belvavio.toggle.AnnotationConstant.WatchMode
import ch.belvavio.toggle.R

object PreferencesManagerCustom {
    private val TAG = this::class.java.javaClass.simpleName

    fun setValue(appContext: Context, key: String, value: String) {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getValue right after sees the new value.
        sharedPref.edit().putString(key,value).apply()
    }

    fun getValue(appContext: Context, key: String): String {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext)
        return sharedPref.getString(key,"") ?: ""
    }

    fun getValue(appContext: Context, key: String, defaultValue: String): String {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext)
        return sharedPref.getString(key,defaultValue) ?: ""
    }

    fun getComplicationKey(complicationId: Int): String {
        // For example, id 3 gives "complicationId3".
        return "complicationId$complicationId"
    }

    fun toggleLayout(context: Context): Int {
        val currentMode = getCurrentMode(context)
        val newMode = if(currentMode == WatchMode.VERTICAL) "horizontal" else "vertical"
        setValue(context,context.getString(R.string.key_time_showing_mode),newMode)
        return if (newMode == "horizontal") WatchMode.HORIZONTAL else WatchMode.VERTICAL
    }

    fun getCurrentMode(context: Context) : Int {
        val value = getValue(context,context.getString(R.string.key_time_showing_mode),"vertical").lowercase()
        // Lowercasing lets "Vertical" match. Any other text counts as horizontal.
        return if(value == "vertical") WatchMode.VERTICAL else WatchMode.HORIZONTAL
    }
}
