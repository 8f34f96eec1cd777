package com.norneno.presentation.utils

import java.util.Calendar

/**
 * Values are in ms for the calendar's own time zone, e.g. 3 600 000 for a one-hour summer shift.
 */
object DateUtils {

    /**
     * The daylight-saving shift in effect at the calendar's moment, in ms (0 outside summer time
     * or in zones without it).
     */
    fun getDstOffset(calendar: Calendar): Long = calendar.get(Calendar.DST_OFFSET).toLong()
}
