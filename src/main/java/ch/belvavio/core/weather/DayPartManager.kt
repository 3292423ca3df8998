package ch.belvavio.core.weather

import ch.belvavio.core.utils.TimeManager
import ch.belvavio.core.weather.enums.DayPart
import java.util.Date

object DayPartManager {

    private val TAG = javaClass.simpleName

    private val mDayPartList = ArrayList<Pair<Date, DayPart>>()

    /**
     * Add day night data
     *
     * @param sunrise real sunrise
     * @param sunset real sunset
     */
    fun addDayNightData(sunrise :Date, sunset : Date) {
        // One hour in milliseconds (3,600,000). Each boundary sits one hour off the real sunrise
        // or sunset: a sunrise at 06:30 gives Morning from 05:30 and Day from 07:30.
        val hour = 1000 * 60 * 60
        val morning = Date(sunrise.time - hour)
        val day = Date(sunrise.time + hour)
        val evening = Date(sunset.time - hour)
        val night = Date(sunset.time + hour)
        mDayPartList.add(Pair(morning, DayPart.Morning))
        mDayPartList.add(Pair(day, DayPart.Day))
        mDayPartList.add(Pair(evening, DayPart.Evening))
        mDayPartList.add(Pair(night, DayPart.Night))
        // Entries pile up across calls until reset(), so they are re-sorted by time. getPartOfDay
        // depends on that order.
        if (mDayPartList.size > 1) {
            mDayPartList.sortBy { entry -> entry.first }
        }
    }

    /**
     * Get the part of the day at the given time.
     *
     * @param checkedDate date to check
     *
     * @return part of day as Enum
     */
    fun getPartOfDay(checkedDate: Date = Date(TimeManager.currentTime)): DayPart {
        // Without sunrise or sunset data the answer is always Day.
        if (mDayPartList.isEmpty()) {
            return DayPart.Day
        }
        var dayPart = DayPart.Night
        for (item in mDayPartList) {
            // The latest boundary strictly before checkedDate wins. A time equal to a boundary
            // stays in the previous part. A time before every boundary stays Night.
            if (checkedDate.after(item.first)) {
                dayPart = item.second
            }
        }
        return dayPart
    }

    /**
     * Returns the stored day parts as a readable table
     */
    fun getTableOfData() : String {
        var res = "Table of parts:\n"
        for (item in mDayPartList) {
            val itemPartName = when(item.second) {
                DayPart.Morning ->"morning"
                DayPart.Evening -> "evening"
                DayPart.Night -> "night"
                else -> "day"
            }
            res += "${item.first} - $itemPartName\n"
        }
        return res
    }

    fun reset() {
        mDayPartList.clear()
    }

}
