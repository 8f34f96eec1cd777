package com.norneno.domain.time

import java.util.Calendar

/**
 * The current moment for schedules, offers and pre-orders. Every call returns a new calendar, so
 * callers may change the one they get.
 */
object Clock {

    /**
     * Device default time zone and locale, read anew on each call.
     */
    fun now(): Calendar = Calendar.getInstance()
}
