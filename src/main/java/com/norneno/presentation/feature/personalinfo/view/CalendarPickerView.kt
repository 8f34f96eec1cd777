package com.norneno.presentation.feature.personalinfo.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TimePicker
import androidx.annotation.AttrRes
import java.util.Calendar
import kz.NorneNo.KaragandaRayan.R

/**
 * Date and time picker of the pre-order sheet. Dates outside the given range cannot be picked;
 * the time is checked by the caller.
 */
class CalendarPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val datePicker: DatePicker
    private val timePicker: TimePicker
    private var onPicked: ((Calendar?) -> Unit)? = null

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.view_calendar_picker, this)
        datePicker = findViewById(R.id.calendar_picker_date)
        timePicker = findViewById(R.id.calendar_picker_time)
        // Times are shown in 24-hour format whatever the device setting.
        timePicker.setIs24HourView(true)
        // Cancel reports null, not the current selection.
        findViewById<View>(R.id.calendar_picker_cancel).setOnClickListener { onPicked?.invoke(null) }
        findViewById<View>(R.id.calendar_picker_done).setOnClickListener { onPicked?.invoke(pickedCalendar()) }
    }

    /**
     * Limits the date to [minMillis, maxMillis] and starts at the selected moment, or at the
     * earliest allowed one. onPicked gets the chosen moment, or null when the user cancels.
     */
    fun setDates(minMillis: Long, maxMillis: Long, selectedMillis: Long?, onPicked: (Calendar?) -> Unit) {
        this.onPicked = onPicked
        // The upper limit goes first, so a lower limit later than the old upper one is accepted.
        datePicker.maxDate = maxMillis
        datePicker.minDate = minMillis

        val start = Calendar.getInstance()
        // The start is clamped into the range: a stored moment before minMillis opens at
        // minMillis, one after maxMillis at maxMillis.
        start.timeInMillis = (selectedMillis ?: minMillis).coerceIn(minMillis, maxMillis)
        datePicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH))
        // The time part of the clamped start is used too, so opening at minMillis also shows its
        // hour and minute.
        setTime(start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE))
    }

    private fun pickedCalendar(): Calendar {
        val calendar = Calendar.getInstance()
        // DatePicker and Calendar both count months from 0, so the month passes through as is.
        // Seconds are 0, and so are milliseconds below, so the result is a whole minute.
        calendar.set(datePicker.year, datePicker.month, datePicker.dayOfMonth, hour(), minute(), 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar
    }

    @Suppress("DEPRECATION")
    private fun setTime(hour: Int, minute: Int) {
        // hour and minute exist from API 23; older devices use the deprecated currentHour and
        // currentMinute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.hour = hour
            timePicker.minute = minute
        } else {
            timePicker.currentHour = hour
            timePicker.currentMinute = minute
        }
    }

    @Suppress("DEPRECATION")
    private fun hour(): Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) timePicker.hour else timePicker.currentHour

    @Suppress("DEPRECATION")
    private fun minute(): Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) timePicker.minute else timePicker.currentMinute
}
