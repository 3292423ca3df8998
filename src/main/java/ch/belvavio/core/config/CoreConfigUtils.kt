/*
 * Builds the lists of Config entries that a watch-face settings menu shows, one list per screen
 * id. getCoreConfigList picks a builder by id, and each builder reads current values from
 * CorePreferenceHelper and feature flags from Core.Setup, turns them into subtitle text and
 * returns a new ArrayList. The sub-screens (screen time, weather, fit, complication layout) start
 * with a TYPE_HEADER entry that has only a title, followed by selectable entries whose ids are the
 * constants at the end of the file. Some entry ids in the main list, such as CONFIG_WEATHER,
 * CONFIG_FIT and CONFIG_SCREEN_TIME, are also ids that getCoreConfigList handles, so each of them
 * leads to another list here.
 */
package ch.belvavio.core.config

import android.content.Context
import ch.belvavio.core.Core
import ch.belvavio.core.Core.Setup
import ch.belvavio.core.R
import ch.belvavio.core.complication.WearOsComplicationsManager
import ch.belvavio.core.enums.DateFormat
import ch.belvavio.core.enums.ScreenTime
import ch.belvavio.core.enums.SecondMovement
import ch.belvavio.core.enums.toShowTapString
import ch.belvavio.core.fit.FitManager
import ch.belvavio.core.permission.PermissionManager
import ch.belvavio.core.utils.CorePreferenceHelper
import ch.belvavio.core.weather.enums.WeatherUnit

/**
 * Returns the entries for one screen id. Any id without a branch yields an empty list, including
 * CONFIG_COMPLICATION_SELECTION, which the main list can use as an entry id. The builder's result
 * is copied element by element into retList, so the caller gets a list of its own.
 */
fun getCoreConfigList(ctx: Context, configId: Int): ArrayList<Config> {
    val retList = ArrayList<Config>()
    val list = when (configId) {
        CONFIG_MAIN_CORE ->
            getCoreMainList(ctx)

        CONFIG_COMPLICATION_LAYOUT ->
            getComplicationsLayout(ctx)

        CONFIG_FIT ->
            getFitSettings(ctx)

        CONFIG_SCREEN_TIME ->
            getScreenTimes(ctx)

        CONFIG_WEATHER ->
            getWeatherSettings(ctx)

        else -> {
            ArrayList<Config>()
        }
    }
    list.forEach { elem ->
        retList.add(elem)
    }
    return retList
}

/**
 * Order of entries is fixed and each optional entry depends on its own flag. Example:
 * complications on, analog face with a second hand, no weather, fit, time or date format, not
 * premium and not the Belvavio app gives complications, second movement, show tap, screen time,
 * notifications and premium, six entries.
 */
private fun getCoreMainList(ctx: Context): ArrayList<Config> {
    val retList = ArrayList<Config>()
    // Read once and used for both the premium and the promo entries, so those two always agree.
    val hasPremium = CorePreferenceHelper.isPremium(ctx)

    // All subtitle strings are computed before any entry is added, even those whose entry a flag
    // may leave out.
    val notificationStatusString = CorePreferenceHelper.getNotificationStatus(ctx).toString(ctx)

    val timeFormatString =
        CorePreferenceHelper.getTimeFormat(ctx).value.toString() + " " + ctx.getString(R.string.hour)

    // Fixed, non-localized patterns: any DateFormat other than MonthFirst shows the day first.
    val dateFormatString =
        if (CorePreferenceHelper.getDateFormat(ctx) == DateFormat.MonthFirst) {
            "mm.dd.yy"
        } else {
            "dd.mm.yy"
        }

    // Any SecondMovement value other than FivePerSecond or Fluid falls into the one-per-second
    // label.
    val secondMovementString = CorePreferenceHelper.getSecondMovement(ctx).let {
        ctx.getString(
            when (it) {
                SecondMovement.FivePerSecond -> R.string.menu_second_movement_one_fifth_sec
                SecondMovement.Fluid -> R.string.menu_second_movement_fluid
                else -> R.string.menu_second_movement_one_sec
            }
        )
    }

    val showTapString = CorePreferenceHelper.shouldShowTap(ctx).toShowTapString(ctx)
    // The screen time value is passed as the format argument of formatted_second, for example 10
    // for a ten-second setting.
    val screenTimeString = ctx.getString(
        R.string.formatted_second,
        CorePreferenceHelper.getScreenTime(ctx).value
    )
    if (Core.areComplicationsEnabled) {
        // With a single layout the entry takes the CONFIG_COMPLICATION_SELECTION id and skips the
        // layout screen; with several it opens CONFIG_COMPLICATION_LAYOUT.
        retList.add(
            Config(
                imageId = R.drawable.ic_add_circle_outline,
                id = if (WearOsComplicationsManager.getInstance(ctx).hasMultipleLayouts)
                    CONFIG_COMPLICATION_LAYOUT else CONFIG_COMPLICATION_SELECTION,
                titleRes = R.string.menu_main_complications,
                isPremium = true
            )
        )
    }
    if (Setup.useWeather) {
        retList.add(
            Config(
                imageId = R.drawable.ic_weather,
                id = CONFIG_WEATHER,
                title = ctx.getString(R.string.setting_weather),
            )
        )
    }
    if (Setup.useFit) {
        val fitManager = FitManager(ctx)
        // Subtitle stays null when signed in and holds the signed-out text otherwise.
        val loginText =
            if (fitManager.isLoggedIn()) null else ctx.getString(R.string.fit_signed_out)
        retList.add(
            Config(
                imageId = R.drawable.ic_fitness,
                id = CONFIG_FIT,
                title = ctx.getString(R.string.fit_setting),
                subtitle = loginText
            )
        )
    }
    // Second movement is offered only on analog faces that have a second hand.
    if (Setup.isAnalog) {
        if (!Setup.hasNoSecond) {
            retList.add(
                Config(
                    imageId = R.drawable.ic_complications_off,
                    id = CONFIG_SECOND_MOVEMENT,
                    titleRes = R.string.menu_main_second_movement,
                    subtitle = secondMovementString,
                    isPremium = true,
                    refresh = true
                )
            )
        }
    }

    retList.add(
        Config(
            imageId = R.drawable.ic_tap,
            id = CONFIG_SHOW_TAP,
            titleRes = R.string.setting_show_tap,
            subtitle = showTapString,
            refresh = true
        )
    )
    retList.add(
        Config(
            imageId = R.drawable.ic_brightness,
            id = CONFIG_SCREEN_TIME,
            title = ctx.getString(R.string.setting_screen_time),
            subtitle = screenTimeString
        )
    )
    retList.add(
        Config(
            imageId = R.drawable.ic_notif,
            id = CONFIG_NOTIF_DISPLAY,
            title = ctx.getString(R.string.setting_notif_title),
            subtitle = notificationStatusString,
            refresh = true
        )
    )
    if (Setup.useTimeFormat) {
        retList.add(
            Config(
                imageId = R.drawable.ic_access_time,
                id = CONFIG_TIME_FORMAT,
                title = ctx.getString(R.string.setting_time_format),
                subtitle = timeFormatString,
                refresh = true
            )
        )
    }
    if (Setup.useDateFormat) {
        retList.add(
            Config(
                imageId = R.drawable.ic_access_time,
                id = CONFIG_DATE_FORMAT,
                title = ctx.getString(R.string.setting_date_format),
                subtitle = dateFormatString,
                refresh = true
            )
        )
    }
    if (Setup.isBelvavioApp) {
        retList.add(
            Config(
                imageId = R.drawable.ic_more,
                id = CONFIG_MORE_DIALS,
                title = ctx.getString(R.string.setting_more)
            )
        )
    }
    // The buy entry is shown only until the user has premium.
    if (!hasPremium) {
        retList.add(
            Config(
                imageId = R.drawable.ic_buy,
                id = CONFIG_PREMIUM,
                title = ctx.getString(R.string.setting_buy_premium),
            )
        )
    }
    // The promo entry needs both conditions: not premium and the Belvavio app.
    if (!hasPremium && Setup.isBelvavioApp) {
        retList.add(
            Config(
                imageId = R.drawable.gift_icon,
                id = CONFIG_PROMO,
                title = ctx.getString(R.string.setting_promotion)
            )
        )
    }
    return retList
}

/**
 * A header followed by six fixed choices; each entry carries its ScreenTime value in value, and
 * the ids run from 20 to 25 in the same order.
 */
private fun getScreenTimes(context: Context): ArrayList<Config> {
    val retList = ArrayList<Config>()
    // Section header
    retList.add(
        Config(
            title = context.getString(R.string.setting_screen_time),
            type = TYPE_HEADER
        )
    )

    retList.add(
        Config(
            imageId = R.drawable.ic_access_time,
            id = CONFIG_SCREEN_TIME_5,
            title = context.getString(R.string.setting_screen_time_5_sec),
            value = ScreenTime.Time5.value,
        )
    )

    retList.add(
        Config(
            imageId = R.drawable.ic_access_time,
            id = CONFIG_SCREEN_TIME_10,
            title = context.getString(R.string.setting_screen_time_10_sec),
            value = ScreenTime.Time10.value,
        )
    )

    retList.add(
        Config(
            imageId = R.drawable.ic_access_time,
            id = CONFIG_SCREEN_TIME_15,
            title = context.getString(R.string.setting_screen_time_15_sec),
            value = ScreenTime.Time15.value,
        )
    )
    retList.add(
        Config(
            imageId = R.drawable.ic_access_time,
            id = CONFIG_SCREEN_TIME_20,
            title = context.getString(R.string.setting_screen_time_20_sec),
            value = ScreenTime.Time20.value,
        )
    )
    retList.add(
        Config(
            imageId = R.drawable.ic_access_time,
            id = CONFIG_SCREEN_TIME_30,
            title = context.getString(R.string.setting_screen_time_30_sec),
            value = ScreenTime.Time30.value,
        )
    )
    retList.add(
        Config(
            imageId = R.drawable.ic_access_time,
            id = CONFIG_SCREEN_TIME_60,
            title = context.getString(R.string.setting_screen_time_60_sec),
            value = ScreenTime.Time60.value,
        )
    )

    return retList
}

private fun getWeatherSettings(context: Context): ArrayList<Config> {
    val retList = ArrayList<Config>()

    // Any unit other than Imperial is labelled Celsius.
    val unitString =
        (if (CorePreferenceHelper.getWeatherUnit(context) == WeatherUnit.Imperial) {
            context.getString(R.string.setting_weather_unit_fahrenheit)
        } else {
            context.getString(R.string.setting_weather_unit_celsius)
        })
    val customLocation = CorePreferenceHelper.getCustomLocation(context)
    // With the custom place off, the subtitle is the fixed English word "Automatic". The custom
    // location is still read but not used.
    val locationString = if (CorePreferenceHelper.isCustomPlaceOn(context)) {
        customLocation.address
    } else {
        "Automatic"
    }

    // One read drives both the subtitle and isIconRotating, so the text and the rotating icon
    // match.
    val isSyncing = CorePreferenceHelper.isWeatherSyncInProgress(context)
    val syncSubWeatherTitle =
        if (isSyncing) context.getString(R.string.weather_syncing) + "..." else
            context.getString(R.string.weather_last_update) + " : " + CorePreferenceHelper.getWeatherLastUpdate(
                context
            )

    // Section header
    retList.add(
        Config(
            title = context.getString(R.string.setting_weather_title),
            type = TYPE_HEADER
        )
    )

    retList.add(
        Config(
            imageId = R.drawable.ic_gps,
            id = CONFIG_WEATHER_LOCATION,
            title = context.getString(R.string.setting_location_weather_location),
            subtitle = locationString
        )
    )
    // Icon, subtitle and value each read the weather unit separately, and all of them follow the
    // Imperial/other split.
    retList.add(
        Config(
            imageId = if (CorePreferenceHelper.getWeatherUnit(context) == WeatherUnit.Imperial) {
                R.drawable.ic_farenheit
            } else {
                R.drawable.ic_celcius
            },
            id = CONFIG_WEATHER_UNIT,
            title = context.getString(R.string.weather_unit),
            subtitle = unitString,
            value = CorePreferenceHelper.getWeatherUnit(context).value,
            refresh = true
        )
    )
    retList.add(
        Config(
            imageId = R.drawable.ic_sync,
            id = CONFIG_WEATHER_SYNC,
            title = context.getString(R.string.weather_refresh),
            subtitle = syncSubWeatherTitle,
            isIconRotating = isSyncing,
            refresh = true
        )
    )

    // The permission entry is appended last, and only while location permission is missing.
    if (!PermissionManager.isLocationPermissionGranted(context)) {
        retList.add(
            Config(
                imageId = R.drawable.ic_provider,
                id = CONFIG_WEATHER_LOCATION_PERMISSION,
                title  = context.getString(R.string.setting_weather_location_permission)
            )
        )
    }

    return retList
}

/**
 * Unlike the main, screen time and weather builders, this one is public and can be called outside
 * getCoreConfigList.
 */
fun getFitSettings(context: Context): ArrayList<Config> {
    val retList = ArrayList<Config>()

    val unitString = CorePreferenceHelper.getDistanceUnit(context).toString(context)
    val fitManager = FitManager(context)
    // A null account name is shown as the signed-out text.
    val googleAccountString = fitManager.getGoogleAccountName() ?: context.getString(R.string.fit_signed_out)

    // Section header
    retList.add(
        Config(
            title = context.getString(R.string.fit_setting),
            type = TYPE_HEADER
        )
    )

    retList.add(
        Config(
            imageId = R.drawable.ic_account,
            id = CONFIG_FIT_ACCOUNT,
            title = context.getString(R.string.fit_account),
            subtitle = googleAccountString
        )
    )
    retList.add(
        Config(
            imageId = R.drawable.icon_dist,
            id = CONFIG_FIT_DIST_UNIT,
            title = context.getString(R.string.setting_distance),
            subtitle = unitString,
            refresh = true
        )
    )
    // Reuses the weather permission id and title, so this entry cannot be told apart by id from
    // the one on the weather screen.
    if (!PermissionManager.isLocationPermissionGranted(context)) {
        retList.add(
            Config(
                imageId = R.drawable.ic_provider,
                id = CONFIG_WEATHER_LOCATION_PERMISSION,
                title = context.getString(R.string.setting_weather_location_permission)
            )
        )
    }
    return retList
}

/**
 * Shows the content selection entry and the layout change entry, with the current layout's name
 * and icon on the change entry.
 */
fun getComplicationsLayout(context: Context): ArrayList<Config> {
    val retList = ArrayList<Config>()
    val mgr = WearOsComplicationsManager.getInstance(context)
    // The stored preference is used directly as the index into layouts, so it must point to an
    // existing layout.
    val selectedLayout = mgr.layouts[CorePreferenceHelper.getCurrentComplicationLayout(context)]
    val layoutName = selectedLayout.name
    val layoutIcon = selectedLayout.iconRes



    // Section header
    retList.add(
        Config(
            title = context.getString(R.string.menu_main_complications),
            type = TYPE_HEADER
        )
    )

    retList.add(
        Config(
            id = CONFIG_COMPLICATION_SELECTION,
            title = context.getString(R.string.menu_complications_content),
            imageId = R.drawable.ic_add_circle_outline
        )
    )

    // layoutIcon!! throws a NullPointerException if the selected layout has no icon resource.
    retList.add(
        Config(
            id = CONFIG_COMPLICATION_CHANGE_LAYOUT,
            title = context.getString(R.string.menu_complications_layout),
            imageId = layoutIcon!!,
            subtitle = layoutName,
            refresh = true
        )
    )
    return retList
}

const val MAX_CORE_CONFIG_NUMBER = 100

/**
 * The five ids used by getCoreConfigList's when must differ from one another, or the first
 * matching branch would take the id. The main and weather screens use 0 and 3, while the weather
 * entries sit in the 30s.
 */
const val CONFIG_MAIN_CORE = 0
const val CONFIG_WEATHER = 3
const val CONFIG_SCREEN_TIME = 2

/**
 * Premium and promo ids share a leading digit with their follow-up ids: 4 with 40 to 42, and 5
 * with 50.
 */
const val CONFIG_PREMIUM = 4
const val CONFIG_BOUGHT = 40
const val CONFIG_PREMIUM_CONSUME = 41
const val CONFIG_PREMIUM_TEST = 42
const val CONFIG_PROMO = 5
const val CONFIG_PROMO_INPUT = 50

/**
 * Complication ids run from 60 to 63; 61 is also a screen id in getCoreConfigList.
 */
const val CONFIG_COMPLICATION_SELECTION = 60
const val CONFIG_COMPLICATION_LAYOUT = 61
const val CONFIG_COMPLICATION_CHANGE_LAYOUT = 62
const val CONFIG_COMPLICATION_SLOT = 63

/**
 * Fit ids are 70, 71 and 73; 70 is the screen id for getFitSettings.
 */
const val CONFIG_FIT = 70
const val CONFIG_FIT_ACCOUNT = 71
const val CONFIG_FIT_DIST_UNIT = 73

/**
 * Screen time choices 20 to 25 match the order in getScreenTimes, and CONFIG_CONFIRM_SCREEN
 * follows at 26.
 */
const val CONFIG_SCREEN_TIME_5 = 20
const val CONFIG_SCREEN_TIME_10 = 21
const val CONFIG_SCREEN_TIME_15 = 22
const val CONFIG_SCREEN_TIME_20 = 23
const val CONFIG_SCREEN_TIME_30 = 24
const val CONFIG_SCREEN_TIME_60 = 25
const val CONFIG_CONFIRM_SCREEN = 26

/**
 * Weather ids are declared out of numeric order; each id's value matters, not where it is
 * declared.
 */
const val CONFIG_WEATHER_LOCATION = 32
const val CONFIG_WEATHER_USE_CUSTOM_LOCATION = 34
const val CONFIG_WEATHER_UNIT = 30
const val CONFIG_WEATHER_SEARCH_LOCATION_QUERY = 33
const val CONFIG_WEATHER_SEARCH_LOCATION_RESULT = 37
const val CONFIG_WEATHER_SYNC = 36
const val CONFIG_WEATHER_LOCATION_PERMISSION = 35
/**
 * Main-list entry ids without a screen of their own sit between 10 and 15.
 */
const val CONFIG_MORE_DIALS = 13
const val CONFIG_NOTIF_DISPLAY = 12


const val CONFIG_SECOND_MOVEMENT = 15
const val CONFIG_SHOW_TAP = 14

const val CONFIG_TIME_FORMAT = 11
const val CONFIG_DATE_FORMAT = 10
