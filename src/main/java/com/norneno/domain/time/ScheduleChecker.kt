package com.norneno.domain.time

import com.norneno.data.dto.delivery.TimePeriod
import java.util.Calendar

/**
 * Working-hours checks over time periods. Times of day are in TimePeriod's unit, milliseconds
 * since midnight.
 */
object ScheduleChecker {

    /**
     * True when one of the periods covers the current time.
     */
    fun isActive(periods: List<TimePeriod>?): Boolean = isOpenAt(periods, Clock.now())

    /**
     * True when one of the periods covers the time of day of the calendar. A missing or empty list
     * means closed.
     */
    fun isOpenAt(periods: List<TimePeriod>?, calendar: Calendar): Boolean {
        if (periods.isNullOrEmpty()) return false
        // Seconds are dropped, so 09:30:59 counts as 09:30. Example: 9:30 gives (9 * 60 + 30) =
        // 570 minutes, times MINUTE_MILLIS.
        val timeOfDay = (calendar.get(Calendar.HOUR_OF_DAY) * 60L + calendar.get(Calendar.MINUTE)) *
                TimePeriod.MINUTE_MILLIS
        return periods.any { covers(it, timeOfDay) }
    }

    /**
     * Parses "H:M", with or without zero padding ("9:5" or "09:05"), into the time of day in
     * TimePeriod's unit, so the result compares directly with a period's begin and end. Text that
     * is not a time gives -1, which no period covers.
     */
    fun timeToMinutes(time: String): Long = TimePeriod.parseTime(time)

    /**
     * The start is included and the end is not. A period whose end is before its start runs past
     * midnight; a day off (start equal to end) covers nothing.
     */
    private fun covers(period: TimePeriod, timeOfDay: Long): Boolean {
        val begin = period.begin
        val end = period.end
        // Example: 9:00–18:00 covers 9:00 but not 18:00. An overnight 22:00–02:00 covers 23:00 and
        // 01:00 but not 02:00.
        return when {
            begin == end -> false
            begin < end -> timeOfDay >= begin && timeOfDay < end
            else -> timeOfDay >= begin || timeOfDay < end
        }
    }
}
