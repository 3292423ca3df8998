/*
 * Holds one weather alert and prints it as labelled multi-line text for display.
 */
package ch.belvavio.core.weather.model

import ch.belvavio.core.utils.DateHelper

data class Alert(
    val sender_name: String,
    val event: String,
    val start: Long,
    val end: Long,
    val description: String
) {
    override fun toString(): String{
        // start and end are kept as raw Long values; only toString turns them into dates.
        val date_start = DateHelper.longToDate(start)
        val date_end = DateHelper.longToDate(end)
        return "Sender: $sender_name,\n Event: $event,\n Start: $date_start\n End: $date_end\n Description: $description"
    }
}
