/*
 * Routes a Config, chosen by its id, to a handler that changes one stored preference and then
 * tells whatever depends on it. For ids that can come from both sides, a Wear source cycles the
 * stored value to the next one, a Phone source stores the int it carries, and any other source is
 * ignored. After saving, a handler pushes the item back through
 * ConfigResultHandler.updateConfigDataItem, asks DataUpdateRequester for a refresh, or calls
 * Core.Connector, and some save only. Some ids change no preference: they request a data update,
 * ask for location permission, or open a store page.
 */
package ch.belvavio.core.config

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.content.ContextCompat.startActivity
import androidx.core.net.toUri

import ch.belvavio.core.Core
import ch.belvavio.core.enums.DataSource
import ch.belvavio.core.enums.DataUpdateRequest
import ch.belvavio.core.enums.DateFormat
import ch.belvavio.core.enums.DistanceUnit
import ch.belvavio.core.enums.NotificationStatus
import ch.belvavio.core.enums.ScreenTime
import ch.belvavio.core.enums.SecondMovement
import ch.belvavio.core.enums.TimeFormat
import ch.belvavio.core.permission.PermissionManager
import ch.belvavio.core.utils.CorePreferenceHelper
import ch.belvavio.core.utils.DataUpdateRequester
import ch.belvavio.core.utils.RepeatSafeToast
import ch.belvavio.core.utils.WakeLockManager
import ch.belvavio.core.weather.enums.WeatherUnit

/**
 * Parses config results and updates preferences accordingly
 */
class ConfigResultParser(private val context: Context) {

    private val TAG = javaClass.simpleName

    /**
     * Selects the URI openPlayStore builds: MoreDial uses a fixed Play Store web link, and any
     * other value uses a market details URI for the given package.
     */
    enum class PageType {
        Details,
        MoreDial
    }

    /**
     * Fetched once per parser and used by the custom-place branches and both weather unit
     * handlers.
     */
    private val updateManager = DataUpdateRequester.getInstance(context)

    /**
     * The ids are checked in order and the first match wins; an id matching no branch does
     * nothing. The source defaults to Wear when the caller passes none.
     */
    fun handleResult(config: Config, source: DataSource = DataSource.Wear) {
        val configId = config.id
        // Any id from CONFIG_SCREEN_TIME_5 through CONFIG_SCREEN_TIME_60 inclusive takes this
        // branch, so every screen time choice ends up in updateScreenTime with config.value.
        if (configId in CONFIG_SCREEN_TIME_5..CONFIG_SCREEN_TIME_60) {
            updateScreenTime(config.value)
        } else if (configId == CONFIG_MORE_DIALS) {
            openMoreDials(config.value)
        } else if (configId == CONFIG_WEATHER_USE_CUSTOM_LOCATION) {
            // This branch and the search-location-result branch send the same CustomPlaceChanged
            // request.
            updateManager.requestDataUpdate(DataUpdateRequest.CustomPlaceChanged)
        } else if (configId == CONFIG_WEATHER_SYNC) {
            DataUpdateRequester.getInstance(context).requestDataUpdate(DataUpdateRequest.UserSyncRequest)
        } else if (configId == CONFIG_WEATHER_LOCATION_PERMISSION) {
            PermissionManager.askLocationPermission(context)
        } else if (configId == CONFIG_WEATHER_SEARCH_LOCATION_RESULT) {
            updateManager.requestDataUpdate(DataUpdateRequest.CustomPlaceChanged)
        } else if (configId == CONFIG_SECOND_MOVEMENT) {
            // Second movement always cycles, for every source, and config.value is not read.
            updateSecondMovement()
        } else if (configId == CONFIG_NOTIF_DISPLAY) {
            toggleNotificationSetting()
        } else if (configId == CONFIG_DATE_FORMAT) {
            // Wear cycles the stored value, Phone stores config.value, and any other source
            // returns with nothing saved. The four ids below use the same split.
            when (source) {
                DataSource.Wear -> toggleDateFormat()
                DataSource.Phone -> updateDateFormat(config.value)
                else -> return
            }
        } else if (configId == CONFIG_WEATHER_UNIT) {
            when (source) {
                DataSource.Wear -> toggleWeatherUnit()
                DataSource.Phone -> updateWeatherUnit(config.value)
                else -> return
            }
        } else if (configId == CONFIG_SHOW_TAP) {
            when (source) {
                DataSource.Wear -> toggleShowTap()
                DataSource.Phone -> updateShowTap(config.value)
                else -> return
            }
        } else if (configId == CONFIG_FIT_DIST_UNIT) {
            when (source) {
                DataSource.Wear -> toggleDistanceUnit()
                DataSource.Phone -> updateDistanceUnit(config.value)
                else -> return
            }
        } else if (configId == CONFIG_TIME_FORMAT) {
            when (source) {
                DataSource.Wear -> toggleTimeFormat()
                DataSource.Phone -> updateTimeFormat(config.value)
                else -> {return}
            }
        }
    }

    /**
     * Cycles ShowBoth, ShowTop, ShowBottom, ShowNone and back to ShowBoth. The when is exhaustive
     * over the enum, so a new NotificationStatus constant fails to compile until it gets a branch
     * here.
     */
    private fun toggleNotificationSetting() {
        CorePreferenceHelper.saveNotificationStatus(
            context,
            when (CorePreferenceHelper.getNotificationStatus(context)) {
                NotificationStatus.ShowBoth -> NotificationStatus.ShowTop
                NotificationStatus.ShowTop -> NotificationStatus.ShowBottom
                NotificationStatus.ShowBottom -> NotificationStatus.ShowNone
                NotificationStatus.ShowNone -> NotificationStatus.ShowBoth
            }
        )
        // Runs after the save, once the new status is stored.
        ConfigResultHandler.updateConfigDataItem(context, CONFIG_NOTIF_DISPLAY)
    }

    /**
     * The int is turned into a TimeFormat by TimeFormat.fromInt. The stored result is then
     * announced through the same config item that the toggle updates.
     */
    private fun updateTimeFormat(value: Int) {
        CorePreferenceHelper.saveTimeFormat(context, TimeFormat.fromInt(value))
        ConfigResultHandler.updateConfigDataItem(context, CONFIG_TIME_FORMAT)
    }

    private fun toggleTimeFormat() {
        CorePreferenceHelper.saveTimeFormat(
            context,
            when (CorePreferenceHelper.getTimeFormat(context)) {
                TimeFormat.Format12 -> TimeFormat.Format24
                TimeFormat.Format24 -> TimeFormat.Format12
            }
        )
        ConfigResultHandler.updateConfigDataItem(context, CONFIG_TIME_FORMAT)
    }

    private fun updateDateFormat(value: Int) {
        CorePreferenceHelper.saveDateFormat(context, DateFormat.fromInt(value))
        ConfigResultHandler.updateConfigDataItem(context, CONFIG_DATE_FORMAT)
    }

    private fun toggleDateFormat() {
        CorePreferenceHelper.saveDateFormat(
            context,
            when (CorePreferenceHelper.getDateFormat(context)) {
                DateFormat.DayFirst -> DateFormat.MonthFirst
                DateFormat.MonthFirst -> DateFormat.DayFirst
            }
        )
        ConfigResultHandler.updateConfigDataItem(context, CONFIG_DATE_FORMAT)
    }

    /**
     * Stores the enum form but hands the raw int to WakeLockManager. Unlike time and date format,
     * no config item is pushed afterwards.
     */
    private fun updateScreenTime(screenValue: Int) {
        CorePreferenceHelper.saveScreenTime(context, ScreenTime.fromInt(screenValue))
        WakeLockManager.setScreenTime(screenValue)
    }

    /**
     * Distance unit changes are only saved, for both the Phone and Wear paths. No config item is
     * pushed and no update is requested.
     */
    private fun updateDistanceUnit(value: Int) {
        CorePreferenceHelper.saveDistanceUnit(context, DistanceUnit.fromInt(value))
    }

    private fun toggleDistanceUnit() {
        CorePreferenceHelper.saveDistanceUnit(
            context,
            when (CorePreferenceHelper.getDistanceUnit(context)) {
                DistanceUnit.Kilometers -> DistanceUnit.Miles
                DistanceUnit.Miles -> DistanceUnit.Kilometers
            }
        )
    }

    private fun updateShowTap(value: Int) {
        // Only 1 means on. For example, 0 and 2 both store false.
        CorePreferenceHelper.saveShowTap(context, value == 1)
        // Runs after the save, for both the Phone and Wear paths.
        Core.Connector.onTapFeedbackChanged()
    }

    private fun toggleShowTap() {
        CorePreferenceHelper.saveShowTap(
            context,
            !CorePreferenceHelper.shouldShowTap(context)
        )
        Core.Connector.onTapFeedbackChanged()
    }

    /**
     * Cycles OnePerSecond, FivePerSecond, Fluid and back to OnePerSecond, then calls
     * Core.Connector.
     */
    private fun updateSecondMovement() {
        CorePreferenceHelper.saveSecondMovement(
            context,
            when (CorePreferenceHelper.getSecondMovement(context)) {
                SecondMovement.OnePerSecond -> SecondMovement.FivePerSecond
                SecondMovement.FivePerSecond -> SecondMovement.Fluid
                SecondMovement.Fluid -> SecondMovement.OnePerSecond
            }
        )

        Core.Connector.updateSecondMovement()
    }

    private fun updateWeatherUnit(unit: Int) {
        CorePreferenceHelper.saveWeatherUnit(context, WeatherUnit.fromInt(unit))
        // The weather refresh is requested only after the new unit is saved.
        updateManager.requestDataUpdate(DataUpdateRequest.WeatherConfigurationChanged)
    }

    private fun toggleWeatherUnit() {
        CorePreferenceHelper.saveWeatherUnit(
            context,
            when (CorePreferenceHelper.getWeatherUnit(context)) {
                WeatherUnit.Metric -> WeatherUnit.Imperial
                WeatherUnit.Imperial -> WeatherUnit.Metric
            }
        )
        updateManager.requestDataUpdate(DataUpdateRequest.WeatherConfigurationChanged)
    }

    /**
     * The value is not used. The fallback path opens this app's own details page.
     */
    private fun openMoreDials(value: Int) {
        // The package name is this app's own and is used only when the MoreDial link finds no
        // handler.
        openPlayStore(PageType.MoreDial, context.packageName)
    }

    private fun openPlayStore(pageType: PageType, packageName: String) {
        val uri: Uri = when (pageType) {
            PageType.MoreDial -> "https://play.google.com/store/apps/dev?id=8500192684173188557".toUri()
            else -> "market://details?id=$packageName".toUri()
        }
        try {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Needed because the context need not be an Activity. Starting an activity from a
            // non-Activity context without this flag throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(context, intent, null)
        } catch (e: ActivityNotFoundException) {
            // Only ActivityNotFoundException is caught. MoreDial retries with a details web link,
            // and other types, or a retry with no handler either, show a toast.
            when (pageType) {
                // Retries once with a web details link for packageName, again in a new task.
                PageType.MoreDial -> try {
                    startActivity(
                        context,
                        Intent(
                            Intent.ACTION_VIEW,
                            "https://play.google.com/store/apps/details?id=$packageName".toUri()
                        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        null
                    )
                } catch (e: ActivityNotFoundException) {
                    // Reached only when neither the web developer link nor the details link has a
                    // handler.
                    RepeatSafeToast.show(context, "Unable to load, Please try again later!")
                }
                else -> RepeatSafeToast.show(
                    context,
                    "Unable to load, Please try again later!"
                )
            }
        }
    }

    private fun updateNotificationSetting(value: Int) {
        CorePreferenceHelper.saveNotificationStatus(context, NotificationStatus.fromInt(value))
    }
}
