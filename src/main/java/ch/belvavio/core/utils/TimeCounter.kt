package ch.belvavio.core.utils

import android.util.Log

import java.util.Calendar
import java.util.Date

/**
 * TimeCounter
 *
 * used to count the time
 */
class TimeCounter {

    /**
     * get if the TimeCounter is running
     */
    var isRunning: Boolean = false
        private set

    /**
     * Both times start at construction, so printTime before start() measures from construction.
     */
    private val TAG: String = javaClass.simpleName
    private val cal = Calendar.getInstance()
    private var startTime: Date = cal.time
    private var stopTime: Date = cal.time


    /**
     * start time
     */
    fun start() {
        isRunning = true
        startTime = Calendar.getInstance().time
    }

    /**
     * stop time
     */
    fun stop() {
        isRunning = false
        stopTime = Calendar.getInstance().time
    }

    /**
     * print time in the Log.i
     */
    fun printTime() {
        // Measures from the last start() to stop(), or to the moment of this call while still
        // running.
        Log.i(
                TAG, DateHelper.differenceInString(startTime, if (isRunning) Calendar.getInstance().time else stopTime)
        )
    }


}
