package ch.belvavio.core.location

/**
 * The callback takes no arguments, so the new location has to be read separately.
 */
interface INewLocationListener {

    /**
     * Called when a new location is received.
     */
    fun onNewLocationReceived()
}
