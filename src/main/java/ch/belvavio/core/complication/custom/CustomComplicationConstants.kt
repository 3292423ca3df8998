/*
 * Maps a complication id to its localized display name, read from string resources through the
 * given Context.
 */
package ch.belvavio.core.complication.custom

import android.content.Context
import ch.belvavio.core.R

fun getComplicationNameById(context: Context, complicationId: ComplicationProviderId): String {
    // The when is exhaustive over the enum and has no else branch, so adding a
    // ComplicationProviderId entry breaks compilation until a branch is added here; branch order
    // does not affect the result.
    return when (complicationId) {
        ComplicationProviderId.Notification -> context.getString(R.string.complication_notification)
        // WearBattery takes the generic battery name, while PhoneBattery further down has its own
        // resource.
        ComplicationProviderId.WearBattery -> context.getString(R.string.complication_battery)
        ComplicationProviderId.Steps -> context.getString(R.string.complication_steps)
        ComplicationProviderId.Calories -> context.getString(R.string.complication_calories)
        ComplicationProviderId.Distance -> context.getString(R.string.complication_distance)
        ComplicationProviderId.MoonPhase -> context.getString(R.string.complication_moon)
        ComplicationProviderId.Date -> context.getString(R.string.complication_date)
        // A single resource serves the combined sunrise and sunset entry.
        ComplicationProviderId.SunriseSunset -> context.getString(R.string.complication_sunrise)
        ComplicationProviderId.NextEvent -> context.getString(R.string.complication_next_event)
        ComplicationProviderId.Pressure -> context.getString(R.string.complication_atmospheric_pressure)
        ComplicationProviderId.Humidity -> context.getString(R.string.complication_humidity)
        // WindSpeed and WindGust read separate resources.
        ComplicationProviderId.WindSpeed -> context.getString(R.string.complication_wind)
        ComplicationProviderId.Precipitation -> context.getString(R.string.complication_precipitation)
        ComplicationProviderId.UvIndex -> context.getString(R.string.complication_uv_index)
        ComplicationProviderId.WindGust -> context.getString(R.string.complication_wind_gust)
        ComplicationProviderId.WaterCount -> context.getString(R.string.complication_water_count)
        ComplicationProviderId.CoffeeCount -> context.getString(R.string.complication_coffee_count)
        ComplicationProviderId.Timezone -> context.getString(R.string.complication_time_zone)
        ComplicationProviderId.Altitude -> context.getString(R.string.complication_altitude)
        ComplicationProviderId.PhoneBattery -> context.getString(R.string.complication_phone_battery)
        ComplicationProviderId.Alarm -> context.getString(R.string.complication_alarm_clock)
        // None reads no resource and yields an empty string instead of a name.
        ComplicationProviderId.None -> ""
    }
}
