/*
 * Declares private millisecond timing constants: a one-second reconnect start, a fifteen-minute
 * reconnect ceiling and a four-hour requery interval.
 */
package ch.belvavio.core.billing

private const val RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15 * 60 * 1000L    // 15 mins
private const val SKU_DETAILS_REQUERY_TIME = 4 * 60 * 60 * 1000L
private const val RECONNECT_TIMER_START_MILLISECONDS = 1 * 1000L     // 1 second
