package com.norneno.domain.time

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A date pattern bound to a locale. SimpleDateFormat is not thread-safe, so formatting is
 * serialised on the instance.
 */
class DateFormatter(pattern: String, locale: Locale) {

    private val format = SimpleDateFormat(pattern, locale)

    /**
     * Locks on this instance's format, so separate instances never wait on each other.
     */
    fun format(date: Date): String = synchronized(format) { format.format(date) }
}
