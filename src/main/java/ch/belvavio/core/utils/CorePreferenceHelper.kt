/*
 * Stores and reads app settings and cached data in the default SharedPreferences of the given
 * Context, all through one singleton object. Enum settings are saved as their int value and
 * rebuilt with each enum's fromInt. Structured objects such as the custom location and the weather
 * lists are written as Gson JSON strings. Coordinates are stored as raw double bits in long slots.
 * Every write uses an editor and apply(), so later reads in the same process see it at once while
 * the disk write happens asynchronously. Saving current weather also records a last-update stamp
 * whose pattern depends on the stored date and time format settings.
 */
package ch.belvavio.core.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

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

object CorePreferenceHelper {

    /**
     * For an object, javaClass gives this singleton's class, so the tag is its simple name; only
     * the complication layout log uses it.
     */
    private val TAG = javaClass.simpleName

    /**
     * SharedPreferences has no double type, so the full IEEE 754 bit pattern goes into a long slot
     * with no loss of precision. A value saved this way must be read back with getDouble, because
     * getLong alone returns the raw bits.
     */
    fun SharedPreferences.Editor.putDouble(
        key: String,
        double: Double
    ): SharedPreferences.Editor =
        putLong(key, double.toRawBits())

    /**
     * The default is turned into bits too, so a missing key decodes to exactly the given default.
     * Being a member extension, it is reachable only inside this object's scope.
     */
    fun SharedPreferences.getDouble(
        key: String,
        default: Double
    ): Double =
        java.lang.Double.longBitsToDouble(
            getLong(
                key,
                default.toRawBits()
            )
        )

    /**
     * Every helper here uses this one default file, so key strings must be unique across all
     * sections, including permission names used as keys.
     */
    fun getPreference(context: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    fun saveIntValue(context: Context, key: String, value: Int) {
        val editor = getPreference(context).edit()
        editor.putInt(key, value)
        editor.apply()
    }

    /**
     * Returns defaultValue, which is 0 unless given, when the key has never been written.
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
     * The elvis turns a platform-null result into the default, so callers always get a non-null
     * String.
     */
    fun getStringValue(context: Context, key: String, defaultValue: String): String {
        return getPreference(context).getString(key, defaultValue) ?: defaultValue
    }

    /**
     * Reads false for any key never set.
     */
    fun isFlagSet(context: Context, key: String): Boolean {
        return getPreference(context).getBoolean(key, false)
    }

    /**
     * Because value defaults to true, setFlag(ctx, key) alone marks the flag as set.
     */
    fun setFlag(context: Context, key: String, value: Boolean = true) {
        val editor = getPreference(context).edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    /**
     * Premium
     */
    fun savePremiumStatus(context: Context, isPremium: Boolean) {
        val editor = getPreference(context).edit()
        editor.putBoolean(KEY_IS_PREMIUM_PURCHASED, isPremium)
        editor.apply()
    }

    private fun isPremiumPurchased(context: Context): Boolean {
        return getPreference(context).getBoolean(KEY_IS_PREMIUM_PURCHASED, false)
    }

    /**
     * When premium gating is off in Core.Setup, this returns true even with no purchase. Only when
     * premiumEnabled is true does the stored purchase flag decide.
     */
    fun isPremium(context: Context): Boolean {
        return !Core.Setup.premiumEnabled || isPremiumPurchased(context)
    }

    /**
     * TimeFormat
     */
    fun saveTimeFormat(context: Context, timeFormat: TimeFormat) {
        // Goes through saveIntValue and ends in the same int entry that getTimeFormat reads.
        saveIntValue(context, KEY_TIME_FORMAT, timeFormat.value)
    }

    fun getTimeFormat(context: Context): TimeFormat {
        // With nothing saved, the default is the 24-hour format.
        return TimeFormat.fromInt(getPreference(context).getInt(KEY_TIME_FORMAT, TimeFormat.Format24.value))
    }

    /**
     * DateFormat
     */
    fun saveDateFormat(context: Context, dateFormat: DateFormat) {
        val editor = getPreference(context).edit()
        editor.putInt(KEY_DATE_FORMAT, dateFormat.value)
        editor.apply()
    }

    fun getDateFormat(context: Context): DateFormat {
        // With nothing saved, the default is DayFirst.
        val format = getPreference(context).getInt(KEY_DATE_FORMAT, DateFormat.DayFirst.value)
        return DateFormat.fromInt(format)
    }

    /**
     * Screen time
     */
    fun saveScreenTime(context: Context, screenTime: ScreenTime) {
        val editor = getPreference(context).edit()
        editor.putInt(KEY_SCREEN_TIME, screenTime.value)
        editor.apply()
    }

    fun getScreenTime(context: Context): ScreenTime {
        // With nothing saved, the default is Time5.
        val time = getPreference(context).getInt(KEY_SCREEN_TIME, ScreenTime.Time5.value)
        return ScreenTime.fromInt(time)
    }

    /**
     * Toggles the ensure flag and returns its previous value as 1 or 0
     */
    fun getEnsureData(context: Context): Int {
        // The default is true, so a fresh install returns 1 on the first call and stores false.
        // The next call returns 0 and stores true, giving the sequence 1, 0, 1, 0.
        val ensureData = getPreference(context).getBoolean(KEY_ENSURE_DATA, true)
        // The write happens on every call before returning, so even calling this only to inspect
        // the value flips the stored flag.
        val editor = getPreference(context).edit()
        editor.putBoolean(KEY_ENSURE_DATA, !ensureData)
        editor.apply()

        return if (ensureData) {
            1
        } else {
            0
        }
    }

    /**
     * Notification status
     */
    fun saveNotificationStatus(appContext: Context, status: NotificationStatus) {
        val editor = getPreference(appContext).edit()
        editor.putInt(KEY_NOTIFICATION_ICON, status.value)
        editor.apply()
    }

    fun getNotificationStatus(appContext: Context): NotificationStatus {
        // With nothing saved, the status is ShowBoth.
        val notifStatus = getPreference(appContext).getInt(
            KEY_NOTIFICATION_ICON,
            NotificationStatus.ShowBoth.value
        )
        return NotificationStatus.fromInt(notifStatus)
    }

    // Custom location
    fun saveCustomLocation(appContext: Context, customLocation: CustomLocation) {
        val editor = getPreference(appContext).edit()
        // Gson serialises the object's fields by reflection, and getCustomLocation reads them back
        // the same way.
        editor.putString(KEY_CUSTOM_PLACE, Gson().toJson(customLocation))
        editor.apply()
    }

    fun getCustomLocation(appContext: Context): CustomLocation {
        // The fallback location is built as JSON and passed as the getString default, so stored
        // and default values both take the same fromJson path.
        val defaultPlace = "Mountain View, California"
        val gson = Gson()

        val defaultLocationJsonString = gson.toJson(
            CustomLocation(
                address = defaultPlace,
                primaryAddress = "Mountain View",
                secondaryAddress = "California"
            )
        )

        val customLocationJson = getPreference(appContext).getString(
            KEY_CUSTOM_PLACE,
            defaultLocationJsonString
        )
        // With nothing stored, this yields a CustomLocation with address "Mountain View,
        // California". A stored string that is not valid JSON makes Gson throw rather than fall
        // back to the default.
        return gson.fromJson(customLocationJson, CustomLocation::class.java)
    }

    fun saveCustomPlaceStatus(appContext: Context, status: Boolean) {
        val editor = getPreference(appContext).edit()
        editor.putBoolean(KEY_CUSTOM_PLACE_STATUS, status)
        editor.apply()
    }

    fun isCustomPlaceOn(appContext: Context): Boolean {
        // The permission check comes first, so the saved status matters only when location
        // permission is granted. In that case it reads false until saveCustomPlaceStatus(true) is
        // called.
        return if (!PermissionManager.isLocationPermissionGranted(appContext))
            true // If location permission is not granted, always default to the custom location
        else
            getPreference(appContext).getBoolean(KEY_CUSTOM_PLACE_STATUS, false)
    }

    /**
     * One prefix becomes two entries, for example "key_auto_coord_LAT" and "key_auto_coord_LON".
     * Both are put in one editor and applied together.
     */
    private fun saveCoordinates(
        ctx: Context,
        coordinates: GeoCoordinates,
        key: String
    ) {
        val editor = getPreference(ctx).edit()
        editor.putDouble("${key}_LAT", coordinates.latitude)
        editor.putDouble("${key}_LON", coordinates.longitude)
        editor.apply()
    }

    /**
     * Latitude and longitude fall back separately to GeoCoordinates.DEFAULT_LAT and DEFAULT_LON
     * when their entry is missing.
     */
    private fun getCoordinates(
        ctx: Context,
        key: String
    ): GeoCoordinates =
        GeoCoordinates(
            getPreference(ctx).getDouble(
                "${key}_LAT",
                GeoCoordinates.DEFAULT_LAT
            ),
            getPreference(ctx).getDouble(
                "${key}_LON",
                GeoCoordinates.DEFAULT_LON
            )
        )

    // Coordinates
    fun saveAutoCoordinates(ctx: Context, coordinates: GeoCoordinates) {
        // Auto and custom coordinates use distinct prefixes, so saving one pair never overwrites
        // the other.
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


    // Auto location name
    fun saveAutoLocationName(appContext: Context, location: String) {
        val editor = getPreference((appContext)).edit()
        editor.putString(KEY_AUTO_LOCATION_NAME, location)
        editor.apply()
    }

    fun getAutoLocation(appContext: Context): String {
        // Returns an empty string when no name has been saved.
        return getPreference(appContext).getString(KEY_AUTO_LOCATION_NAME, "") ?: ""
    }

    //
    // Weather
    //
    fun saveWeatherUnit(appContext: Context, unit: WeatherUnit) {
        val editor = getPreference((appContext)).edit()
        editor.putInt(KEY_WEATHER_UNIT, unit.value)
        editor.apply()
    }

    fun getWeatherUnit(appContext: Context): WeatherUnit {
        // With nothing saved, the unit is Metric.
        val unit = getPreference(appContext).getInt(KEY_WEATHER_UNIT, WeatherUnit.Metric.value)
        return WeatherUnit.fromInt(unit)
    }

    fun saveCurrentWeather(context: Context, currentWeather: CurrentWeather?) {
        // A null argument is ignored: no data is written and the last-update stamp stays as it
        // was.
        currentWeather?.let {
            val editor = getPreference(context).edit()
            editor.putString(KEY_CURRENT_WEATHER_DATA, Gson().toJson(currentWeather))
            editor.apply()

            // The stamp uses the current time, formatted with the date and time settings in force
            // when it is saved. Changing those settings later does not reformat a stamp already
            // stored.
            saveWeatherLastUpdate(context, Calendar.getInstance().time)
        }
    }

    fun getCurrentWeather(appContext: Context): CurrentWeather? {
        // A missing key reads as "", which maps to null; any other stored string is parsed as
        // CurrentWeather.
        val data = getPreference(appContext).getString(KEY_CURRENT_WEATHER_DATA, "")
        return if ("" != data) {
            Gson().fromJson(data, CurrentWeather::class.java)
        } else null
    }

    /**
     * A null list is ignored. An empty list is stored as "[]" and reads back as an empty list, not
     * null.
     */
    fun saveHourlyWeather(context: Context, hourlyWeather: List<HourlyWeather>?) {
        hourlyWeather?.let {
            val editor = getPreference(context).edit()
            editor.putString(KEY_HOURLY_WEATHER_DATA, Gson().toJson(hourlyWeather))
            editor.apply()
        }
    }

    fun getHourlyWeatherList(appContext: Context): List<HourlyWeather>? {
        val data = getPreference(appContext).getString(KEY_HOURLY_WEATHER_DATA, "")
        return if ("" != data) {
            // The TypeToken keeps the generic list type that a plain class literal loses to
            // erasure, so Gson builds HourlyWeather elements rather than generic maps.
            val listType = object : TypeToken<List<HourlyWeather?>?>() {}.type
            return Gson().fromJson(data, listType)
        } else null
    }

    fun saveDailyWeather(context: Context, dailyWeather: List<DailyWeather>?) {
        dailyWeather?.let {
            val editor = getPreference(context).edit()
            editor.putString(KEY_DAILY_WEATHER_DATA, Gson().toJson(dailyWeather))
            editor.apply()
        }
    }

    fun getDailyWeatherList(appContext: Context): List<DailyWeather>? {
        val data = getPreference(appContext).getString(KEY_DAILY_WEATHER_DATA, "")
        return if ("" != data) {
            // Same TypeToken approach as the hourly list, here typed to DailyWeather.
            val listType = object : TypeToken<List<DailyWeather?>?>() {}.type
            return Gson().fromJson(data, listType)
        } else null
    }

    /**
     * Any date format other than MonthFirst gives day first, and any time format other than
     * Format24 gives 12-hour time. For example, MonthFirst with 12-hour produces the pattern
     * "MM/dd/yyyy, hh:mm a", while the defaults produce "dd/MM/yyyy, HH:mm".
     */
    private fun getLastUpdateFormat(context: Context): SimpleDateFormat {
        val dateFormat = if (getDateFormat(context) == DateFormat.MonthFirst) {
            "MM/dd/yyyy"
        } else
            "dd/MM/yyyy"

        val timeFormat = if (getTimeFormat(context) == TimeFormat.Format24) {
            "HH:mm"
        } else
            "hh:mm a"

        // The default locale decides locale-dependent output such as the AM/PM marker text.
        return SimpleDateFormat(
            "$dateFormat, $timeFormat",
            Locale.getDefault()
        )
    }

    /**
     * A null date is stored as "--", the same placeholder getWeatherLastUpdate returns when
     * nothing has been saved.
     */
    private fun saveWeatherLastUpdate(appContext: Context, dateLastUpdate: Date?) {
        val editor = getPreference(appContext).edit()
        val dateStr = dateLastUpdate?.let {
            getLastUpdateFormat(appContext).format(dateLastUpdate)
        } ?: "--"

        editor.putString(KEY_LAST_WEATHER_UPDATE, dateStr)
        editor.apply()
    }

    fun getWeatherLastUpdate(appContext: Context): String {
        // Returns the preformatted text, or "--" if weather has never been saved.
        return getPreference(appContext).getString(KEY_LAST_WEATHER_UPDATE, "--") ?: "--"
    }

    /**
     * The flag is persisted, so it stays true across restarts until false is saved; nothing in
     * this object clears it.
     */
    fun setIsSyncInProgress(context: Context, syncInProgress: Boolean) {
        val editor = getPreference(context).edit()
        editor.putBoolean(KEY_WEATHER_IN_SYNC, syncInProgress)
        editor.apply()
    }

    fun isWeatherSyncInProgress(context: Context): Boolean {
        return getPreference(context).getBoolean(KEY_WEATHER_IN_SYNC, false)
    }

    /**
     * Second movement
     */
    fun saveSecondMovement(context: Context, id: SecondMovement) {
        val editor = getPreference(context).edit()
        editor.putInt(KEY_SECOND_MOVEMENT, id.value)
        editor.apply()
    }

    fun getSecondMovement(context: Context): SecondMovement {
        // With nothing saved, the movement is OnePerSecond.
        val id = getPreference(context).getInt(KEY_SECOND_MOVEMENT, SecondMovement.OnePerSecond.value)
        return SecondMovement.fromInt(id)
    }

    /**
     * Show tap
     */
    fun shouldShowTap(appContext: Context): Boolean {
        // Returns true until saveShowTap stores false.
        return getPreference(appContext).getBoolean(KEY_SHOW_TAP, true)
    }

    fun saveShowTap(appContext: Context, status: Boolean) {
        val editor = getPreference(appContext).edit()
        editor.putBoolean(KEY_SHOW_TAP, status)
        editor.apply()
    }


    // FitData, steps calories and distance
    fun saveDistanceUnit(appContext: Context, unit: DistanceUnit) {
        val editor = getPreference((appContext)).edit()
        editor.putInt(KEY_DISTANCE_UNIT, unit.value)
        editor.apply()
    }

    fun getDistanceUnit(appContext: Context): DistanceUnit {
        // With nothing saved, the unit is Kilometers.
        val unit = getPreference(appContext).getInt(KEY_DISTANCE_UNIT, DistanceUnit.Kilometers.value)
        return DistanceUnit.fromInt(unit)
    }

    /**
     * Each value is written with its own editor and apply, so a reader between these calls can see
     * new calories alongside old distance or steps.
     */
    fun saveFitData(context: Context, fitData: FitManager.FitData) {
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
        return getPreference(context).getInt(KEY_FIT_STEPS, 0)
    }

    // Distance are in Kilometers
    fun saveDistance(context: Context, distance: Float) {
        val editor = getPreference(context).edit()
        editor.putFloat(KEY_FIT_DISTANCE, distance)
        editor.apply()
    }

    // return the distance in km or miles depending on the settings
    fun getDistance(context: Context): Float {
        // The stored value is always kilometres and is converted only on read. For example, 10 km
        // stored with any unit other than Kilometers returns 6.21371.
        val distance = getPreference(context).getFloat(KEY_FIT_DISTANCE, 0f)

        return if (getDistanceUnit(context) != DistanceUnit.Kilometers)
            distance * 0.621371f
        else
            distance
    }

    fun saveCalories(context: Context, calories: Int) {
        val editor = getPreference(context).edit()
        editor.putInt(KEY_FIT_CALORIES, calories)
        editor.apply()
    }

    fun getCalories(context: Context): Int {
        return getPreference(context).getInt(KEY_FIT_CALORIES, 0)
    }

    /**
     * Complications
     */
    fun saveComplicationLayout(context: Context, layoutId: Int) {
        // Logs the new layout id at debug level before saving it.
        Log.d(TAG, "saving layout to $layoutId")
        val editor = getPreference(context).edit()
        editor.putInt(KEY_COMPLICATION_LAYOUT, layoutId)
        editor.apply()
    }

    fun getCurrentComplicationLayout(context: Context): Int {
        // Returns 0 when no layout has been saved.
        return getPreference(context).getInt(KEY_COMPLICATION_LAYOUT, 0)
    }

    /**
     * Permission asked
     */
    fun permissionHasBeenAsked(context: Context, permission: String) {
        // The permission string itself is the flag key, sharing the default file's namespace with
        // every other key here.
        setFlag(context, permission, true)
    }

    /**
     * Returns false until permissionHasBeenAsked has been called for that exact string.
     */
    fun hasPermissionBeenAsked(context: Context, permission: String): Boolean {
        return isFlagSet(context, permission)
    }

    /**
     * SharedPreference keys
     */

    private const val KEY_IS_PREMIUM_PURCHASED = "is_premium"

    /**
     * Changing any key string here leaves previously stored values unreachable, and reads then
     * return their defaults.
     */
    private const val KEY_WEATHER_UNIT = "weather_unit_1"
    private const val KEY_CURRENT_WEATHER_DATA = "current_weather_data_1"
    private const val KEY_HOURLY_WEATHER_DATA = "hourly_weather_data_1"
    private const val KEY_DAILY_WEATHER_DATA = "daily_weather_data_1"

    private const val KEY_DATE_FORMAT = "date_format_1"
    private const val KEY_TIME_FORMAT = "time_format"
    private const val KEY_SCREEN_TIME = "screen_time"
    private const val KEY_NOTIFICATION_ICON = "key_notif_icon"
    private const val KEY_CUSTOM_PLACE = "custom_place"
    private const val KEY_CUSTOM_PLACE_STATUS = "custom_place_status"

    /**
     * These two are prefixes only; the stored entries carry a "_LAT" or "_LON" suffix added by
     * saveCoordinates.
     */
    private const val KEY_AUTO_COORD = "key_auto_coord"
    private const val KEY_CUSTOM_COORD = "key_custom_coord"
    private const val KEY_AUTO_LOCATION_NAME = "key_location_name"

    /**
     * Holds the boolean that getEnsureData flips on every call.
     */
    private const val KEY_ENSURE_DATA = "ensure_data"
    private const val KEY_LAST_WEATHER_UPDATE = "key_weather_last_update"
    private const val KEY_WEATHER_IN_SYNC = "key_weather_in_sync"
    private const val KEY_SECOND_MOVEMENT = "key_second_movement"
    private const val KEY_SHOW_TAP = "key_show_tap_2"

    private const val KEY_FIT_STEPS = "key_fit_steps"
    /**
     * Holds distance in kilometres as a float; getDistance converts it for display.
     */
    private const val KEY_FIT_DISTANCE = "key_fit_distance"
    private const val KEY_FIT_CALORIES = "key_fit_calories"
    private const val KEY_DISTANCE_UNIT = "key_distance_unit_2"

    /**
     * Complication
     */
    private const val KEY_COMPLICATION_LAYOUT = "key_complication_layout"

}
