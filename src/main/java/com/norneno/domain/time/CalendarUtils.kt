package com.norneno.domain.time

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Day numbers used by the server data (work time lists, offer days, extra-sum days): 1 is Monday
 * and 7 is Sunday. Work time lists are indexed from zero, so their callers take one off.
 */
object CalendarUtils {

    private const val SERVER_DATE_PATTERN = "yyyy-MM-dd"

    /**
     * The app's day number (Monday 1 … Sunday 7) of the calendar's date.
     */
    fun dayOfWeek(calendar: Calendar): Int {
        // Calendar counts Sunday as 1 and Saturday as 7.
        val day = calendar.get(Calendar.DAY_OF_WEEK)
        // Example: Calendar's Sunday (1) becomes 7 and Monday (2) becomes 1.
        return if (day == Calendar.SUNDAY) 7 else day - 1
    }

    /**
     * Moves the calendar to the given app day number (Monday 1 … Sunday 7) within its week.
     */
    fun setDayOfWeek(calendar: Calendar, day: Int) {
        // Numbers outside 1..7 wrap around the week, so 8 is Monday again.
        val appDay = Math.floorMod(day - 1, 7) + 1
        // Example: app day 7 gives Calendar.SUNDAY and app day 1 gives 2 (MONDAY). Day 0 wraps to
        // 7.
        val calendarDay = if (appDay == 7) Calendar.SUNDAY else appDay + 1
        // The date this lands on depends on the calendar's first day of week, which comes from its
        // locale.
        calendar.set(Calendar.DAY_OF_WEEK, calendarDay)
    }

    /**
     * A calendar on a date the server sent as "yyyy-MM-dd" (such as a client's date of birth). A
     * missing or unreadable date gives the start of the epoch, never today.
     */
    fun toCalendar(date: String?): Calendar {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = date?.let { parseServerDate(it) }?.time ?: 0L
        return calendar
    }

    private fun parseServerDate(text: String): Date? {
        // A new format on each call, since SimpleDateFormat is not thread-safe. Non-lenient, so a
        // month of 13 fails instead of rolling over.
        val format = SimpleDateFormat(SERVER_DATE_PATTERN, Locale.US).apply { isLenient = false }
        return try {
            format.parse(text.trim())
        } catch (e: ParseException) {
            null
        }
    }
}
