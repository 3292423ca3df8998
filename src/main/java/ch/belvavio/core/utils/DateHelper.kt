package ch.belvavio.core.utils

import java.util.Date

object DateHelper {

    /**
     * OpenWeatherMap times are Unix seconds.
     */
    fun longToDate(time: Long): Date {
        return Date(time * 1000L)
    }
}
