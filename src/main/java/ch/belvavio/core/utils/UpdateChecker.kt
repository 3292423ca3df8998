package ch.belvavio.core.utils

/**
 * UpdateChecker
 *
 * creating a pause for updates
 */
class UpdateChecker
/**
 * @param intervalInSeconds time in seconds
 */
(
        intervalInSeconds: Int
) {

    // Example: 5 seconds gives 5000 ms.
    private val intervalInMillis: Int = intervalInSeconds * 1000
    // 0 makes the first canUpdate() true, since the epoch time far exceeds any interval.
    private var lastUpdate: Long = 0

    /**
     * is it already time to update
     */
    fun canUpdate(): Boolean {
        // Strictly greater, so an update exactly one interval later is still refused.
        return now() - lastUpdate > intervalInMillis
    }

    /**
     * tell the application that it already has been updated
     */
    fun hasUpdated() {
        lastUpdate = now()
    }

    /**
     * get the current time
     */
    private fun now(): Long {
        return TimeManager.currentTime
    }
}
