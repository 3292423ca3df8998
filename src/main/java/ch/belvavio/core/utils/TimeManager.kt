package ch.belvavio.core.utils

import android.content.Context

import ch.belvavio.core.enums.TimeFormat

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Manager to manage the time
 */
class TimeManager {

    companion object {
        private var isActive = false
        private var progress = true
        private var speed = 1
        private var timeWhenAppStarted: Long = 0
        private var mHour = 0
        private var mMinute = 0
        private var mSecond = 0
        private var milliSecond = 0
        private val TAG = this::class.java.simpleName


        /**
         * get the 12-hours Format Hour of the Time
         */
        fun getHour12(): Int {
            // Calendar.HOUR is 0 to 11, so noon and midnight both return 0.
            return getCalendar().get(Calendar.HOUR)
        }

        /**
         * get the 24-hours Format Hour of the Time
         */
        val hour24: Int
            get() = getCalendar().get(Calendar.HOUR_OF_DAY)

        /**
         * get the Minute of the Time
         */
        val minute: Int
            get() = getCalendar().get(Calendar.MINUTE)

        /**
         * get the Second of the Time
         */
        val second: Int
            get() = getCalendar().get(Calendar.SECOND)

        /**
         * get the Milliseconds of the Time
         */
        fun getMilliSecond(): Int {
            return getCalendar().get(Calendar.MILLISECOND)
        }

        /**
         * reset the timer and set whether the TimeManager is active
         */
        fun activate(active: Boolean) {
            // The start time is reset before the flag changes, so activation always counts from
            // now.
            reset()

            isActive = active
        }

        /**
         * Whether the timer runs or not
         */
        fun setProgress(progress: Boolean) {
            TimeManager.progress = progress
        }

        /**
         * get current time in milliseconds
         */
        val currentTime: Long
            get() = getCalendar().timeInMillis

        /**
         * get the current Date
         */
        val currentDate: Date
            get() = getCalendar().time

        /**
         * get calendar to give the possibillity to take from rigth variables
         */
        private fun getCalendar(): Calendar {
            // A fresh Calendar on every call, so separate hour and minute reads can straddle a
            // minute boundary.
            return Calendar.getInstance()
        }

        /**
         * reset the timer
         */
        fun reset() {
            timeWhenAppStarted = System.currentTimeMillis()
        }

        /**
         * calculate the elapsed time since the timer was reseted
         */
        private fun getElapsedTime(): Int {
            // 0 means reset() was never called.
            if (timeWhenAppStarted == 0L) {
                return 0
            }

            if (progress) {
                // in real time
                return speed * (System.currentTimeMillis() - timeWhenAppStarted).toInt()
            }

            return 0
        }


        /**
         * static time
         */
        fun setTime(hour: Int, minute: Int = 0, second: Int = 0) {
            mHour = hour
            mMinute = minute
            mSecond = second
        }


        /**
         * set the speed of the time-progress
         */
        fun setSpeed(speed: Int) {
            TimeManager.speed = speed

            // The frame rate is registered under this class's TAG, so a later speed change
            // replaces it.
            FrameRateManager.setFrameRate(TAG, speed)
        }

        /**
         * get the time data
         */
        fun getTimeData(context: Context): TimeData {
            // get the pattern of date and time
            val pattern = if (CorePreferenceHelper.getTimeFormat(context) == TimeFormat.Format24) {
                "yy:MM:dd:HH:mm:ss"
            } else {
                "yy:MM:dd:hh:mm:ss"
            }
            // get the formated date
            val formattedDate = SimpleDateFormat(pattern, Locale.ENGLISH).format(currentTime)
            // split the date information's
            val timeArray = formattedDate.split(":")

            // Locale.ENGLISH keeps ASCII digits, so splitting on ":" always yields six fields,
            // e.g. "24:03:07:02:05:09" with a two-digit year; hh gives 01 to 12.
            return TimeData(timeArray[0], timeArray[1], timeArray[2], timeArray[3], timeArray[4], timeArray[5])
        }
    }

}
