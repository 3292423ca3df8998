/*
 * Builds the rows of the core settings menus as Config objects from current preferences, feature
 * flags and permission state. getCoreConfigList takes a screen id and hands off to one builder for
 * the main, screen-time, weather or fit screen; any other id yields an empty list. Each row's id
 * is one of the constants declared here, and a screen's header row uses id 0 with type 1. Values
 * are read when a list is built, so a list must be rebuilt to show changed settings.
 */
package ch.belvavio.core.config

import android.content.Context

import ch.belvavio.core.Core
import ch.belvavio.core.R
import ch.belvavio.core.enums.DateFormat
import ch.belvavio.core.enums.ScreenTime
import ch.belvavio.core.enums.SecondMovement
import ch.belvavio.core.enums.toShowTapString
import ch.belvavio.core.fit.FitManager
import ch.belvavio.core.permission.PermissionManager
import ch.belvavio.core.utils.PreferenceHelper
import ch.belvavio.core.weather.enums.WeatherUnit

/**
 * Screen and row ids. CONFIG_MAIN_CORE shares the value 0 with the literal id given to every
 * header row.
 */
const val CONFIG_MAIN_CORE = 0
const val CONFIG_PREMIUM = 4
const val CONFIG_PROMO = 5
const val CONFIG_WEATHER = 3
const val CONFIG_SCREEN_TIME = 2
const val CONFIG_BOUGHT = 40
const val CONFIG_PROMO_INPUT = 50
const val CONFIG_DATE_FORMAT = 10
const val CONFIG_TIME_FORMAT = 11
const val CONFIG_NOTIF_DISPLAY = 12
const val CONFIG_MORE_DIALS = 13
const val CONFIG_SHOW_TAP = 14
const val CONFIG_SECOND_MOVEMENT = 15
/**
 * One id per screen-time option, from 20 for five seconds to 25 for sixty; each row's intValue
 * carries the matching ScreenTime value.
 */
const val CONFIG_SCREEN_TIME_5 = 20
const val CONFIG_SCREEN_TIME_10 = 21
const val CONFIG_SCREEN_TIME_15 = 22
const val CONFIG_SCREEN_TIME_20 = 23
const val CONFIG_SCREEN_TIME_30 = 24
const val CONFIG_SCREEN_TIME_60 = 25
const val CONFIG_CONFIRM_SCREEN = 26

const val CONFIG_WEATHER_UNIT = 30
const val CONFIG_WEATHER_LOCATION = 32
const val CONFIG_WEATHER_SEARCH_LOCATION_QUERY = 33
const val CONFIG_WEATHER_USE_CUSTOM_LOCATION = 34
const val CONFIG_WEATHER_LOCATION_PERMISSION = 35
const val CONFIG_WEATHER_SYNC = 36
const val CONFIG_WEATHER_SEARCH_LOCATION_RESULT = 37

const val CONFIG_COMPLICATION = 60
const val CONFIG_COMPLICATION_SLOT = 61

const val CONFIG_FIT = 70
const val CONFIG_FIT_ACCOUNT = 71
const val CONFIG_FIT_DIST_UNIT = 73

/**
 * Every id declared in this file is below this value.
 */
const val MAX_CORE_CONFIG_NUMBER = 100

/**
 * Only four ids reach a builder; for example CONFIG_PROMO (5) falls to the else branch and returns
 * an empty list.
 */
fun getCoreConfigList(ctx: Context, configId: Int): ArrayList<Config> {
    val list = ArrayList<Config>()
    val tempList = when (configId) {
        CONFIG_MAIN_CORE -> {
            getCoreMainList(ctx)
        }
        CONFIG_SCREEN_TIME -> getScreenTimes(ctx)
        CONFIG_WEATHER -> {
            getWeatherSettings(ctx)
        }
        CONFIG_FIT -> {
            getFitSettings(ctx)
        }
        else -> arrayListOf()
    }

    // Copies the builder's rows into the returned list in the same order.
    tempList.forEach {
        list.add(it)
    }

    return list
}

/**
 * Rows are added in a fixed order: complications, weather, fit, second movement, show tap, screen
 * time, notifications, time format, date format, more dials, then premium and promo. Rows for
 * disabled features are left out without leaving gaps.
 */
private fun getCoreMainList(ctx: Context): ArrayList<Config> {
    val list = ArrayList<Config>()
    val isPremium = PreferenceHelper.isPremium(ctx)

    val notifStatus = PreferenceHelper.getNotificationStatus(ctx).toString(ctx)

    // For example, a time format value of 24 gives "24 " followed by the R.string.hour text.
    val timeFormat = PreferenceHelper.getTimeFormat(ctx).value.toString() + " " + ctx.getString(R.string.hour)
    // These patterns are display text only: MonthFirst shows "mm.dd.yy" and any other DateFormat
    // shows "dd.mm.yy".
    val timeDateFormat = if (PreferenceHelper.getDateFormat(ctx) == DateFormat.MonthFirst)
        "mm.dd.yy"
    else
        "dd.mm.yy"

    // Fluid and FivePerSecond have their own labels; every other SecondMovement value shows the
    // one-second label.
    val secondMovementText = ctx.getString(
        when (PreferenceHelper.getSecondMovement(ctx)) {
            SecondMovement.Fluid -> R.string.menu_second_movement_fluid
            SecondMovement.FivePerSecond -> R.string.menu_second_movement_one_fifth_sec
            else -> R.string.menu_second_movement_one_sec
        }
    )

    val showTap = PreferenceHelper.shouldShowTap(ctx).toShowTapString(ctx)

    // The screen time's value is passed as the format argument of R.string.formatted_second.
    val screenTimeText =
        ctx.getString(R.string.formatted_second, PreferenceHelper.getScreenTime(ctx).value)

    // The complications row goes first when enabled and passes a string resource id as titleRes
    // rather than a resolved title.
    if (Core.areComplicationsEnabled) {
        list.add(
            Config(
                id = CONFIG_COMPLICATION,
                icon = R.drawable.ic_add_circle_outline,
                titleRes = R.string.menu_main_complications,
                showDottedLineAfter = true
            )
        )
    }

    if (Core.Setup.useWeather) {
        list.add(
            Config(
                id = CONFIG_WEATHER,
                icon = R.drawable.ic_weather,
                title = ctx.getString(R.string.setting_weather)
            )
        )
    }

    if (Core.Setup.useFit) {
        list.add(
            Config(
                id = CONFIG_FIT,
                icon = R.drawable.ic_fitness,
                title = ctx.getString(R.string.fit_setting)
            )
        )
    }

    // The second-movement row appears only for analog setups and is the only row with dotted lines
    // on both sides.
    if (Core.Setup.isAnalog()) {
        list.add(
            Config(
                id = CONFIG_SECOND_MOVEMENT,
                icon = R.drawable.ic_complications_off,
                valueText = secondMovementText,
                titleRes = R.string.menu_main_second_movement,
                showDottedLineBefore = true,
                showDottedLineAfter = true
            )
        )
    }

    list.add(
        Config(
            id = CONFIG_SHOW_TAP,
            icon = R.drawable.ic_tap,
            valueText = showTap,
            titleRes = R.string.setting_show_tap,
            showDottedLineBefore = true,
        )
    )

    list.add(
        Config(
            id = CONFIG_SCREEN_TIME,
            icon = R.drawable.ic_brightness,
            title = ctx.getString(R.string.setting_screen_time),
            valueText = screenTimeText
        )
    )

    list.add(
        Config(
            id = CONFIG_NOTIF_DISPLAY,
            icon = R.drawable.ic_notif,
            title = ctx.getString(R.string.setting_notif_title),
            valueText = notifStatus,
            showDottedLineBefore = true
        )
    )

    if (Core.Setup.useTimeFormat) {
        list.add(
            Config(
                id = CONFIG_TIME_FORMAT,
                icon = R.drawable.ic_access_time,
                title = ctx.getString(R.string.setting_time_format),
                valueText = timeFormat,
                showDottedLineBefore = true
            )
        )
    }

    if (Core.Setup.useDateFormat) {
        list.add(
            Config(
                id = CONFIG_DATE_FORMAT,
                icon = R.drawable.ic_access_time,
                title = ctx.getString(R.string.setting_date_format),
                valueText = timeDateFormat,
                showDottedLineBefore = true
            )
        )
    }

    list.add(
        Config(
            id = CONFIG_MORE_DIALS,
            icon = R.drawable.ic_more,
            title = ctx.getString(R.string.setting_more)
        )
    )

    // Premium and promo rows appear together, in that order, at the end of the list and only for
    // users who are not premium.
    if (!isPremium) {
        list.add(
            Config(
                id = CONFIG_PREMIUM,
                icon = R.drawable.ic_buy,
                title = ctx.getString(R.string.setting_buy_premium)
            )
        )
    }

    if (!isPremium) {
        list.add(
            Config(
                id = CONFIG_PROMO,
                icon = R.drawable.gift_icon,
                title = ctx.getString(R.string.setting_promotion)
            )
        )
    }

    return list
}

/**
 * Returns a header row and then six radio rows in ascending order from 5 to 60 seconds. No row is
 * flagged as the current choice here; each carries its ScreenTime value in intValue.
 */
private fun getScreenTimes(context: Context): ArrayList<Config> {
    val list = ArrayList<Config>()

    // Header row
    list.add(
        Config(
            0,
            title = context.getString(R.string.setting_screen_time),
            type = 1
        )
    )

    list.add(
        Config(
            id = CONFIG_SCREEN_TIME_5,
            icon = R.drawable.ic_access_time,
            title = context.getString(R.string.setting_screen_time_5_sec),
            intValue = ScreenTime.Time5.value,
            showRadioButton = true
        )
    )
    list.add(
        Config(
            id = CONFIG_SCREEN_TIME_10,
            icon = R.drawable.ic_access_time,
            title = context.getString(R.string.setting_screen_time_10_sec),
            intValue = ScreenTime.Time10.value,
            showRadioButton = true
        )
    )
    list.add(
        Config(
            id = CONFIG_SCREEN_TIME_15,
            icon = R.drawable.ic_access_time,
            title = context.getString(R.string.setting_screen_time_15_sec),
            intValue = ScreenTime.Time15.value,
            showRadioButton = true
        )
    )
    list.add(
        Config(
            id = CONFIG_SCREEN_TIME_20,
            icon = R.drawable.ic_access_time,
            title = context.getString(R.string.setting_screen_time_20_sec),
            intValue = ScreenTime.Time20.value,
            showRadioButton = true
        )
    )
    list.add(
        Config(
            id = CONFIG_SCREEN_TIME_30,
            icon = R.drawable.ic_access_time,
            title = context.getString(R.string.setting_screen_time_30_sec),
            intValue = ScreenTime.Time30.value,
            showRadioButton = true
        )
    )
    list.add(
        Config(
            id = CONFIG_SCREEN_TIME_60,
            icon = R.drawable.ic_access_time,
            title = context.getString(R.string.setting_screen_time_60_sec),
            intValue = ScreenTime.Time60.value,
            showRadioButton = true
        )
    )
    return list
}

/**
 * Returns a header row, then location, unit and sync rows, plus a permission row when location
 * access is missing.
 */
private fun getWeatherSettings(context: Context): ArrayList<Config> {
    val list = ArrayList<Config>()
    val unit = PreferenceHelper.getWeatherUnit(context)
    val unitText = when (unit) {
        WeatherUnit.Imperial -> context.getString(R.string.setting_weather_unit_fahrenheit)
        else -> context.getString(R.string.setting_weather_unit_celsius)
    }

    // The stored custom location is read on every call, but its address is shown only when the
    // custom place setting is on; otherwise the row shows the literal text "Automatic".
    val myCustomLocation = PreferenceHelper.getCustomLocation(context)
    val customLocation =
        if (PreferenceHelper.isCustomPlaceOn(context))
            myCustomLocation.address
        else
            "Automatic"

    val isSyncing = PreferenceHelper.isWeatherSyncInProgress(context)

    // While a sync runs, the text is the syncing string followed by "..."; otherwise it is the
    // last-update label, " : " and the stored last-update value.
    val lastUpdate = if (isSyncing)
        "${context.getString(R.string.weather_syncing)}..."
    else
        context.getString(R.string.weather_last_update) + " : " + PreferenceHelper.getWeatherLastUpdate(context)

    // Header row
    list.add(
        Config(
            0,
            title = context.getString(R.string.setting_weather_title),
            type = 1
        )
    )
    list.add(
        Config(
            id = CONFIG_WEATHER_LOCATION,
            icon = R.drawable.ic_gps,
            title = context.getString(R.string.setting_location_weather_location),
            valueText = customLocation
        )
    )
    // Imperial selects the Fahrenheit icon and any other unit the Celsius one; intValue carries
    // the unit's value as read from preferences when the row is built.
    list.add(
        Config(
            id = CONFIG_WEATHER_UNIT,
            icon = if (PreferenceHelper.getWeatherUnit(context) == WeatherUnit.Imperial) R.drawable.ic_farenheit
            else R.drawable.ic_celcius,
            intValue = PreferenceHelper.getWeatherUnit(context).value,
            title = context.getString(R.string.weather_unit),
            valueText = unitText,
            showDottedLineBefore = true
        )
    )
    // The progress bar and the syncing text both follow the same isSyncing flag, so they show or
    // hide together.
    list.add(
        Config(
            id = CONFIG_WEATHER_SYNC,
            icon = R.drawable.ic_sync,
            title = context.getString(R.string.weather_refresh),
            valueText = lastUpdate,
            showDottedLineBefore = true,
            showProgressBar = isSyncing
        )
    )

    // Added as the last row, and only while location permission is not granted.
    if (!PermissionManager.isLocationPermissionGranted(context))
        list.add(
            Config(
                id = CONFIG_WEATHER_LOCATION_PERMISSION,
                icon = R.drawable.ic_provider,
                title = context.getString(R.string.setting_weather_location_permission)
            )
        )

    return list
}

/**
 * Returns a header row, then account and distance-unit rows, plus a permission row when location
 * access is missing. Unlike the other builders it is public.
 */
fun getFitSettings(context: Context): ArrayList<Config> {
    val list = ArrayList<Config>()
    val distance = PreferenceHelper.getDistanceUnit(context).toString(context)

    // A new FitManager is built on each call; a null account name falls back to the signed-out
    // text.
    val name =
        FitManager(context).getGoogleAccountName() ?: context.getString(R.string.fit_signed_out)

    // Header row
    list.add(
        Config(
            0,
            title = context.getString(R.string.fit_setting),
            type = 1
        )
    )

    list.add(
        Config(
            id = CONFIG_FIT_ACCOUNT,
            icon = R.drawable.ic_account,
            title = context.getString(R.string.fit_account),
            valueText = name
        )
    )

    list.add(
        Config(
            id = CONFIG_FIT_DIST_UNIT,
            icon = R.drawable.icon_dist,
            title = context.getString(R.string.setting_distance),
            valueText = distance,
            showDottedLineBefore = true
        )
    )

    // Uses the same id, icon and title as the weather screen's permission row, and is likewise
    // added last, only without location permission.
    if (!PermissionManager.isLocationPermissionGranted(context))
        list.add(
            Config(
                id = CONFIG_WEATHER_LOCATION_PERMISSION,
                icon = R.drawable.ic_provider,
                title = context.getString(R.string.setting_weather_location_permission)
            )
        )

    return list
}
