/*
 * Builds start and end instants from Calendar.getInstance() with only the year, month and day
 * replaced, so both keep the current time of day. It also reads the current time from TimeManager,
 * and the Boolean result is the constant below.
 */
package ch.belvavio.core.promo

import ch.belvavio.core.utils.TimeManager
import java.util.Calendar
import java.util.Date

fun isDateBetweenPromotion(): Boolean {
    val startCal: Calendar = Calendar.getInstance().apply {
        set(Calendar.YEAR, 2019)
        set(Calendar.MONTH, Calendar.NOVEMBER)
        set(Calendar.DAY_OF_MONTH, 1)
    }

    val start: Date = startCal.time

    val endCal: Calendar = Calendar.getInstance().apply {
        set(Calendar.YEAR, 2020)
        set(Calendar.MONTH, Calendar.FEBRUARY)
        set(Calendar.DAY_OF_MONTH, 28)
    }
    val end: Date = endCal.time

    val curTime = Date(TimeManager.currentTime)
    // The promotion period is not enforced; every date counts as inside it.
    return true
}
