package ch.belvavio.core.utils

/**
 * The fields of the formatted time, as built by TimeManager.getTimeData: two-digit year, month,
 * day, hour (12 or 24 h), minute and second.
 */
data class TimeData(
    val year: String,
    val month: String,
    val day: String,
    val hour: String,
    val minute: String,
    val second: String
)
