/*
 * Keeps the app's settings, location data, cached weather and fitness totals in the default
 * SharedPreferences, each under a fixed or derived key. Enum settings are stored as their Int
 * value and rebuilt with fromInt, with a chosen default used when the key is absent. Objects and
 * lists are stored as Gson JSON strings, and coordinates are stored as the raw long bits of a
 * Double. Every write goes through an editor and apply(), so later reads in the process see the
 * new value at once while the disk write happens in the background. A few reads depend on other
 * stored settings: the last-update stamp is formatted with the saved date and time formats, and
 * getDistance converts according to the saved distance unit.
 */
package ch.belvavio.core.utils

import android.content.Context
import android.content.SharedPreferences
import android.support.wearable.watchface.WatchFaceService

import androidx.preference.PreferenceManager

import ch.belvavio.core.Core
import ch.belvavio.core.enums.DateFormat
import ch.belvavio.core.enums.DistanceUnit
import ch.belvavio.core.enums.NotificationStatus
import ch.belvavio.core.enums.ScreenTime
import ch.belvavio.core.enums.SecondMovement
import ch.belvavio.core.enums.TimeFormat
import ch.belvavio.core.fit.FitManager
import ch.belvavio.core.location.CustomLocation
import ch.belvavio.core.location.GeoCoordinates
import ch.belvavio.core.permission.PermissionManager
import ch.belvavio.core.weather.enums.WeatherUnit
import ch.belvavio.core.weather.model.CurrentWeather
import ch.belvavio.core.weather.model.DailyWeather
import ch.belvavio.core.weather.model.HourlyWeather

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@Suppress("MemberVisibilityCanBePrivate", "unused")
object PreferenceHelper {

    private const val KEY_AUTO_COORD = "key_auto_coord"
    private const val KEY_CUSTOM_COORD = "key_custom_coord"
    private const val KEY_AUTO_LOCATION_NAME = "key_location_name"
    private const val KEY_WEATHER_IN_SYNC = "key_weather_in_sync"
    private const val KEY_ENSURE_DATA = "ensure_data"
    private const val KEY_LAST_WEATHER_UPDATE = "key_weather_last_update"
    private const val KEY_DATE_FORMAT = "date_format"
    private const val KEY_TIME_FORMAT = "time_format"
    private const val KEY_CUSTOM_PLACE = "custom_place"
    private const val KEY_NOTIFICATION_ICON = "key_notif_icon"
    private const val KEY_CUSTOM_PLACE_STATUS = "custom_place_status"
    private const val KEY_WEATHER_UNIT = "weather_unit"
    private const val KEY_CURRENT_WEATHER_DATA = "current_weather_data"
    private const val KEY_HOURLY_WEATHER_DATA = "hourly_weather_data"
    private const val KEY_DAILY_WEATHER_DATA = "daily_weather_data"
    private const val KEY_IS_PREMIUM_PURCHASED = "is_premium"
    private const val KEY_SCREEN_TIME = "screen_time"
    private const val KEY_DISTANCE_UNIT = "key_distance_unit_2"
    private const val KEY_FIT_STEPS = "key_fit_steps"
    private const val KEY_FIT_CALORIES = "key_fit_calories"
    private const val KEY_FIT_DISTANCE = "key_fit_distance"
    private const val KEY_SECOND_MOVEMENT = "key_second_movement"
    private const val KEY_SHOW_TAP = "key_show_tap_2"

    /**
     * SharedPreferences has no Double type, so the IEEE 754 bit pattern goes into a Long; writing
     * and reading through this pair returns the exact same double.
     */
    fun SharedPreferences.Editor.putDouble(key: String, double: Double) =
        putLong(key, java.lang.Double.doubleToRawLongBits(double))

    /**
     * The default is encoded to bits too, so a missing key decodes back to exactly that default;
     * reading a key that was stored with another type makes getLong throw ClassCastException.
     */
    fun SharedPreferences.getDouble(key: String, default: Double) =
        java.lang.Double.longBitsToDouble(getLong(key, java.lang.Double.doubleToRawLongBits(default)))

    /**
     * Every helper goes through this, so all keys share one default preferences file and any key
     * name must be unique across the whole object.
     */
    fun getPreference(context: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    fun setMyWatchFaceStyle(engine: WatchFaceService.Engine, service: WatchFaceService) {
    }

    fun saveIntValue(context: Context, key: String, value: Int) {
        val editor = getPreference(context).edit()
        editor.putInt(key, value)
        editor.apply()
    }

    /**
     * A missing key yields defaultValue, which is 0 unless the caller passes one.
     */
    fun getIntValue(context: Context, key: String, defaultValue: Int = 0): Int {
        return getPreference(context).getInt(key, defaultValue)
    }

    fun saveStringValue(context: Context, key: String, value: String) {
        val editor = getPreference(context).edit()
        editor.putString(key, value)
        editor.apply()
    }

    /**
     * getString is platform-typed as nullable, and the elvis operator makes sure callers always
     * get a non-null String.
     */
    fun getStringValue(context: Context, key: String, defaultValue: String): String {
        return getPreference(context).getString(key, defaultValue) ?: defaultValue
    }


    /**
     * A key that was never written reads as false.
     */
    fun isFlagSet(context: Context, key: String): Boolean {
        return getPreference(context).getBoolean(key, false)
    }

    /**
     * value defaults to true, so setFlag(ctx, key) alone turns a flag on.
     */
    fun setFlag(context: Context, key: String, value: Boolean = true) {
        val editor = getPreference(context).edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    fun savePremiumStatus(context: Context, isPremium: Boolean) {
        val editor = getPreference(context).edit()
        editor.putBoolean(KEY_IS_PREMIUM_PURCHASED, isPremium)
        editor.apply()
    }

    private fun isPremiumPurchased(context: Context): Boolean {
        return getPreference(context).getBoolean(KEY_IS_PREMIUM_PURCHASED, false)
    }


    /**
     * When premium gating is off in Core.Setup, every user counts as premium; otherwise the stored
     * purchase flag decides, and it is false until savePremiumStatus writes true.
     */
    fun isPremium(context: Context): Boolean {
        return if (Core.Setup.premiumEnabled) isPremiumPurchased(context) else true
    }


    fun saveTimeFormat(context: Context, timeFormat: TimeFormat) {
        saveIntValue(context, KEY_TIME_FORMAT, timeFormat.value)
    }

    /**
     * A missing key falls back to the Format24 value before fromInt maps it to the enum.
     */
    fun getTimeFormat(context: Context): TimeFormat {
        val format = getPreference(context).getInt(KEY_TIME_FORMAT, TimeFormat.Format24.value)
        return TimeFormat.fromInt(format)
    }


    fun saveDateFormat(context: Context, dateFormat: DateFormat) {
        val editor = getPreference(context).edit()
        editor.putInt(KEY_DATE_FORMAT, dateFormat.value)
        editor.apply()
    }

    fun getDateFormat(context: Context): DateFormat {
        // A missing key falls back to DayFirst.
        val format = getPreference(context).getInt(KEY_DATE_FORMAT, DateFormat.DayFirst.value)
        return DateFormat.fromInt(format)
    }

    fun saveScreenTime(context: Context, screenTime: ScreenTime) {
        val editor = getPreference(context).edit()
        editor.putInt(KEY_SCREEN_TIME, screenTime.value)
        editor.apply()
    }

    fun getScreenTime(context: Context): ScreenTime {
        // A missing key falls back to Time5.
        val screenTimeValue =
            getPreference(context).getInt(
                KEY_SCREEN_TIME,
                ScreenTime.Time5.value
            )
        return ScreenTime.fromInt(screenTimeValue)
    }

    /**
     * Each call reads the flag and writes back its inverse, so the results alternate: the first
     * call reads the default true, stores false and returns 1, and the second reads false, stores
     * true and returns 0.
     */
    fun getEnsureData(context: Context): Int {
        val hasDataEnsured = getPreference(context).getBoolean(KEY_ENSURE_DATA, true)
        val editor = getPreference(context).edit()
        editor.putBoolean(KEY_ENSURE_DATA, hasDataEnsured.not())
        editor.apply()
        return if (hasDataEnsured) 1 else 0
    }

    fun saveNotificationStatus(appContext: Context, status: NotificationStatus) {
        val editor = getPreference(appContext).edit()
        editor.putInt(KEY_NOTIFICATION_ICON, status.value)
        editor.apply()
    }

    fun getNotificationStatus(appContext: Context): NotificationStatus {
        // A missing key falls back to ShowBoth.
        val status = getPreference(appContext).getInt(
            KEY_NOTIFICATION_ICON,
            NotificationStatus.ShowBoth.value
        )
        return NotificationStatus.fromInt(status)
    }


    fun saveCustomLocation(appContext: Context, customLocation: CustomLocation) {
        val editor = getPreference(appContext).edit()
        val gson = Gson()
        // The whole CustomLocation is stored as one JSON string, so its fields are saved and
        // restored together.
        val json = gson.toJson(customLocation)

        editor.putString(KEY_CUSTOM_PLACE, json)
        editor.apply()
    }

    fun getCustomLocation(appContext: Context): CustomLocation {
        val gson = Gson()
        // If no place has been saved, a default CustomLocation (with a null first field) is
        // serialized and then parsed back. This means the result always comes from Gson, whether
        // or not a place was saved.
        val locationJson = getPreference(appContext).getString(
            KEY_CUSTOM_PLACE,
            gson.toJson(
                CustomLocation(
                    null,
                    "Mountain View, California",
                    "Mountain View",
                    "California"
                )
            )
        )

        return gson.fromJson(locationJson, CustomLocation::class.java)
    }

    fun saveCustomPlaceStatus(appContext: Context, status: Boolean) {
        val editor = getPreference(appContext).edit()
        editor.putBoolean(KEY_CUSTOM_PLACE_STATUS, status)
        editor.apply()
    }

    fun isCustomPlaceOn(appContext: Context): Boolean {
        // Without location permission the custom place counts as on, whatever was saved; with
        // permission the stored status decides, defaulting to false.
        return if (PermissionManager.isLocationPermissionGranted(appContext).not()) {
            true
        } else {
            getPreference(appContext).getBoolean(KEY_CUSTOM_PLACE_STATUS, false)
        }
    }


    /** Coordinates **/

    private fun saveCoordinates(
        ctx: Context,
        coordinates: GeoCoordinates,
        key: String
    ) {
        // Latitude and longitude go under the base key plus "_LAT" and "_LON", for example
        // "key_auto_coord_LAT". Both are put into one editor, so a single apply commits them
        // together.
        val editor = getPreference(ctx).edit()
        editor.putDouble(key + "_LAT", coordinates.latitude)
        editor.putDouble(key + "_LON", coordinates.longitude)
        editor.apply()
    }

    private fun getCoordinates(ctx: Context, key: String): GeoCoordinates {
        // Each component falls back to its own default on its own, so a stored latitude with a
        // missing longitude returns that latitude paired with the default longitude.
        val latitude = getPreference(ctx).getDouble(key + "_LAT", 37.3860)
        val longitude = getPreference(ctx).getDouble(key + "_LON", -122.0830)
        return GeoCoordinates(latitude, longitude)
    }

    fun saveAutoCoordinates(ctx: Context, coordinates: GeoCoordinates) {
        // Automatic and custom coordinates share one storage path but use different base keys, so
        // both pairs can be kept side by side.
        saveCoordinates(ctx, coordinates, KEY_AUTO_COORD)
    }

    fun getAutoCoordinates(ctx: Context): GeoCoordinates {
        return getCoordinates(ctx, KEY_AUTO_COORD)
    }

    fun saveCustomCoordinates(ctx: Context, coordinates: GeoCoordinates) {
        saveCoordinates(ctx, coordinates, KEY_CUSTOM_COORD)
    }

    fun getCustomCoordinates(ctx: Context): GeoCoordinates {
        return getCoordinates(ctx, KEY_CUSTOM_COORD)
    }


    fun saveAutoLocationName(appContext: Context, location: String) {
        val editor = getPreference(appContext).edit()
        editor.putString(KEY_AUTO_LOCATION_NAME, location)
        editor.apply()
    }

    fun getAutoLocation(appContext: Context): String {
        // Returns an empty string when no automatic location name has been saved.
        return getPreference(appContext).getString(KEY_AUTO_LOCATION_NAME, "") ?: ""
    }

    fun saveWeatherUnit(appContext: Context, unit: WeatherUnit) {
        val editor = getPreference(appContext).edit()
        editor.putInt(KEY_WEATHER_UNIT, unit.value)
        editor.apply()
    }

    fun getWeatherUnit(appContext: Context): WeatherUnit {
        // A missing key falls back to Metric.
        val unitId = getPreference(appContext).getInt(KEY_WEATHER_UNIT, WeatherUnit.Metric.value)
        return WeatherUnit.fromInt(unitId)
    }

    fun saveCurrentWeather(context: Context, currentWeather: CurrentWeather) {
        val editor = getPreference(context).edit()
        // The cache is written first; the last-update stamp is then recorded with the device time
        // of this save, through a separate editor and apply.
        editor.putString(KEY_CURRENT_WEATHER_DATA, Gson().toJson(currentWeather))
        editor.apply()

        saveWeatherLastUpdate(context, Calendar.getInstance().time)
    }

    fun getCurrentWeather(appContext: Context): CurrentWeather? {
        val currentWeatherJson = getPreference(appContext).getString(KEY_CURRENT_WEATHER_DATA, "")
        // An empty string means nothing is cached and gives null. During parsing, only
        // NumberFormatException is caught and turned into null; other Gson exceptions reach the
        // caller.
        return if (currentWeatherJson != "") {
            try {
                Gson().fromJson(currentWeatherJson, CurrentWeather::class.java)
            } catch (e: NumberFormatException) {
                null
            }
        } else {
            null
        }
    }

    fun saveHourlyWeather(context: Context, hourlyWeather: List<HourlyWeather>) {
        val editor = getPreference(context).edit()
        editor.putString(KEY_HOURLY_WEATHER_DATA, Gson().toJson(hourlyWeather))
        editor.apply()
    }


    fun getHourlyWeatherList(appContext: Context): List<HourlyWeather>? {
        val hourlyJson = getPreference(appContext).getString(KEY_HOURLY_WEATHER_DATA, "")

        return if (hourlyJson != "") {
            // The anonymous TypeToken subclass keeps the full List<HourlyWeather> type past
            // erasure, so Gson builds HourlyWeather elements instead of generic maps. The result
            // is null when nothing is cached.
            Gson().fromJson(hourlyJson, object : TypeToken<List<HourlyWeather>>() {}.type)
        } else {
            null
        }
    }

    fun saveDailyWeather(context: Context, dailyWeather: List<DailyWeather>) {
        val editor = getPreference(context).edit()
        editor.putString(KEY_DAILY_WEATHER_DATA, Gson().toJson(dailyWeather))
        editor.apply()
    }

    fun getDailyWeatherList(appContext: Context): List<DailyWeather>? {
        val dailyJson = getPreference(appContext).getString(KEY_DAILY_WEATHER_DATA, "")

        return if (dailyJson != "") {
            // Same approach as the hourly list: a TypeToken keeps the element type and an empty
            // cache gives null.
            Gson().fromJson(dailyJson, object : TypeToken<List<DailyWeather>>() {}.type)
        } else {
            null
        }
    }

    private fun getLastUpdateFormat(context: Context): SimpleDateFormat {
        // Only MonthFirst picks month-first and only Format24 picks the 24-hour clock; any other
        // value falls back to day-first or 12-hour. For example, MonthFirst with a 12-hour setting
        // gives the pattern "MM/dd/yyyy, hh:mm a".
        val dateFormatString = when (getDateFormat(context)) {
            DateFormat.MonthFirst -> "MM/dd/yyyy"
            else -> "dd/MM/yyyy"
        }

        val timeFormatString = when (getTimeFormat(context)) {
            TimeFormat.Format24 -> "HH:mm"
            else -> "hh:mm a"
        }

        return SimpleDateFormat(dateFormatString + ", " + timeFormatString, Locale.getDefault())
    }

    private fun saveWeatherLastUpdate(appContext: Context, dateLastUpdate: Date?) {
        // The stamp is saved as already-formatted text, so changing the date or time format later
        // leaves the stored text as it was until the next weather save. A null date stores "--".
        val format = getLastUpdateFormat(appContext)
        val lastUpdate = dateLastUpdate?.let { format.format(it) } ?: "--"
        val editor = getPreference(appContext).edit()
        editor.putString(KEY_LAST_WEATHER_UPDATE, lastUpdate)
        editor.apply()
    }


    fun getWeatherLastUpdate(appContext: Context): String {
        // Returns "--" until a weather save has recorded a stamp.
        return getPreference(appContext).getString(KEY_LAST_WEATHER_UPDATE, "--") ?: "--"
    }


    /** Weather Update **/

    fun setIsSyncInProgress(context: Context, syncInProgress: Boolean) {
        val editor = getPreference(context).edit()
        // The flag is persisted, so it keeps its last written value across process restarts until
        // it is written again.
        editor.putBoolean(KEY_WEATHER_IN_SYNC, syncInProgress)
        editor.apply()
    }

    fun isWeatherSyncInProgress(context: Context): Boolean {
        // Reads false if the flag has never been set.
        return getPreference(context).getBoolean(KEY_WEATHER_IN_SYNC, false)
    }

    /** Seconds **/

    fun saveSecondMovement(context: Context, id: SecondMovement) {
        val editor = getPreference(context).edit()
        editor.putInt(KEY_SECOND_MOVEMENT, id.value)
        editor.apply()
    }

    fun getSecondMovement(context: Context): SecondMovement {
        // A missing key falls back to OnePerSecond.
        return SecondMovement.fromInt(
            getPreference(context).getInt(
                KEY_SECOND_MOVEMENT,
                SecondMovement.OnePerSecond.value
            )
        )
    }

    /** Show Tap **/

    fun shouldShowTap(appContext: Context): Boolean {
        // Defaults to true, so the tap hint is shown until saveShowTap stores false.
        return getPreference(appContext).getBoolean(KEY_SHOW_TAP, true)
    }

    fun saveShowTap(appContext: Context, status: Boolean) {
        val editor = getPreference(appContext).edit()
        editor.putBoolean(KEY_SHOW_TAP, status)
        editor.apply()
    }

    /** Distance **/

    fun saveDistanceUnit(appContext: Context, unit: DistanceUnit) {
        val editor = getPreference(appContext).edit()
        editor.putInt(KEY_DISTANCE_UNIT, unit.value)
        editor.apply()
    }

    fun getDistanceUnit(appContext: Context): DistanceUnit {
        // A missing key falls back to Kilometers.
        val unitId = getPreference(appContext).getInt(KEY_DISTANCE_UNIT, DistanceUnit.Kilometers.value)
        return DistanceUnit.fromInt(unitId)
    }

    /** Fit Data **/

    fun saveFitData(context: Context, fitData: FitManager.FitData) {
        // Each value is written with its own editor and apply, in the order calories, distance,
        // steps, so the three are not committed as one unit.
        saveCalories(context, fitData.calories)
        saveDistance(context, fitData.distance)
        saveSteps(context, fitData.steps)
    }

    fun saveSteps(context: Context, steps: Int) {
        val editor = getPreference(context).edit()
        editor.putInt(KEY_FIT_STEPS, steps)
        editor.apply()
    }

    fun getSteps(context: Context): Int {
        // Reads 0 until steps have been saved; the same holds for distance and calories.
        return getPreference(context).getInt(KEY_FIT_STEPS, 0)
    }

    fun saveDistance(context: Context, distance: Float) {
        val editor = getPreference(context).edit()
        editor.putFloat(KEY_FIT_DISTANCE, distance)
        editor.apply()
    }

    fun getDistance(context: Context): Float {
        // The stored value is treated as kilometres, and any unit other than Kilometers scales it
        // by 0.621371. For example, a stored 5.0 is returned as about 3.106855, while with
        // Kilometers it comes back as 5.0.
        val distanceKm = getPreference(context).getFloat(KEY_FIT_DISTANCE, 0f)
        return if (getDistanceUnit(context) != DistanceUnit.Kilometers) {
            distanceKm * 0.621371f

        } else {
            distanceKm
        }
    }

    fun saveCalories(context: Context, calories: Int) {
        val editor = getPreference(context).edit()
        editor.putInt(KEY_FIT_CALORIES, calories)
        editor.apply()
    }

    fun getCalories(context: Context): Int {
        return getPreference(context).getInt(KEY_FIT_CALORIES, 0)
    }
}
