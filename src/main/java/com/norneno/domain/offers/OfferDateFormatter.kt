package com.norneno.domain.offers

import com.norneno.domain.time.DateFormatter
import java.util.Date
import java.util.Locale

/**
 * Formats offer dates for the offer texts, as day.month.year in the device locale.
 */
object OfferDateFormatter {

    /**
     * The locale is read once, when the object is first used; a later locale change is not picked
     * up.
     */
    private val formatter = DateFormatter("dd.MM.yyyy", Locale.getDefault())

    fun formatDate(date: Date): String = formatter.format(date)
}
