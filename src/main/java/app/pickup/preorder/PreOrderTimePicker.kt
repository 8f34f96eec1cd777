/*
 * Lets the user pick a pre-order date and time in a bottom-sheet calendar and checks it against
 * the regional pre-order limits and working hours. show recomputes the limits, opens the dialog
 * and routes the pick to one of three places. A valid time goes to onDateSelected, a failing one
 * goes to onInvalidTime with a message, and no date goes to onClose. The limits live in shared
 * fields that updateLimits rewrites from SettingsPrefs on every show and every validation.
 * setPickup and setPickupAddress change which settings and working hours apply, so they should be
 * called before showing or validating.
 */
package app.pickup.preorder

import android.content.Context
import app.storage.SettingsPrefs
import app.ui.base.BaseActivity
import app.ui.helpers.getString
import app.ui.helpers.showActivityDialogWithOptions
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.settings.getMaximumTimeDays
import com.norneno.data.dto.settings.getMinimumTimeMinutes
import com.norneno.domain.time.Clock
import com.norneno.domain.time.DateFormatter
import com.norneno.domain.offers.DeliveryConditions
import com.norneno.presentation.feature.personalinfo.view.CalendarPickerView
import com.norneno.presentation.utils.DateUtils
import java.util.Calendar
import java.util.Locale
import kz.NorneNo.KaragandaRayan.R

class PreOrderTimePicker {

    private var isPickup: Boolean = false
    private var pickupAddress: PickupAddress? = null
    private var minimumMinutes = 0
    /**
     * These hold absolute epoch milliseconds after updateLimits runs, and are zero before that.
     */
    private var minDateMillis = 0L
    private var maxDateMillis = 0L
    /**
     * Used only to fill the maximum-interval error message.
     */
    private var maxDays = 0
    private var onDateSelected: ((Calendar) -> Unit)? = null
    private var onInvalidTime: ((String) -> Unit)? = null
    private var onClose: (() -> Unit)? = null

    /**
     * Used only by formatDate; the pattern puts hours and minutes before day, month and year.
     */
    private val dateFormat = DateFormatter("HH:mm dd/MM/yyyy", Locale.getDefault())

    fun setOnDateSelected(onSelected: (Calendar) -> Unit) {
        onDateSelected = onSelected
    }

    fun setPickup(isPickup: Boolean) {
        this.isPickup = isPickup
    }

    fun formatDate(date: Calendar): String {
        return dateFormat.format(date.time)
    }

    fun setPickupAddress(address: PickupAddress) {
        this.pickupAddress = address
    }

    fun setOnInvalidTime(listener: (String) -> Unit) {
        onInvalidTime = listener
    }

    fun setOnClose(listener: () -> Unit) {
        onClose = listener
    }

    fun show(context: Context, selectedDate: Calendar?) {
        updateLimits()
        // Any other context type returns quietly without a dialog, though the limits were already
        // refreshed.
        val activity = context as? BaseActivity ?: return
        val calendarView = CalendarPickerView(context)
        val bottomSheetDialog =
            activity.showActivityDialogWithOptions(calendarView, false, true)
        // The callback dispatches first and then closes the sheet, for a valid, an invalid and a
        // null pick alike.
        calendarView.setDates(
            minDateMillis,
            maxDateMillis,
            selectedDate?.timeInMillis
        ) { date ->
            dispatchCalendar(date)
            bottomSheetDialog.close()
        }
        bottomSheetDialog.show(activity.supportFragmentManager, "BottomDialog")
    }

    /**
     * A null date goes to onClose with no validation.
     */
    private fun dispatchCalendar(calendar: Calendar?) {
        if (calendar == null) {
            onClose?.invoke()
        } else {
            notifySelection(calendar)
        }
    }

    private fun notifySelection(calendar: Calendar) {
        // A valid time goes to onDateSelected; an error message goes to onInvalidTime instead.
        val validationError = validateTime(calendar)
        if (validationError == null) {
            onDateSelected?.invoke(calendar)
        } else {
            onInvalidTime?.invoke(validationError)
        }
    }

    /**
     * Returns null when the time passes, or else the message of the first failing rule. The checks
     * run in this order: past time, minimum interval, maximum interval, pickup hours, then
     * district hours.
     */
    private fun validateTime(calendar: Calendar): String? {
        val now = Clock.now().timeInMillis
        // Recomputed here so the limits and the minimum interval match the same moment and mode as
        // the checks below.
        updateLimits()
        // With 30 minimum minutes this is 1,800,000 ms.
        val stepMillis = minimumMinutes * 60_000L

        val calendarMillis = calendar.timeInMillis
        // Working hours are checked for the selected time moved back by the minimum interval
        val calendarTime = Clock.now().apply { timeInMillis = calendarMillis - stepMillis }

        return when {
            calendarMillis < now ->
                getString(R.string.pre_order_error_time_before)

            minDateMillis > calendarMillis ->
                String.format(
                    getString(R.string.pre_order_error_min_interval),
                    minimumMinutes
                )

            maxDateMillis < calendarMillis ->
                String.format(getString(R.string.pre_order_error_max_interval), maxDays)

            // Applies only to a pickup with an address set. When the pickup point is open the
            // check falls through, so a pickup time must also pass the district check below.
            isPickup && pickupAddress?.let { !DeliveryConditions.isPickupOpenAt(it, calendarTime) } == true ->
                describeWorkPeriods(calendarTime)
                    .takeIf { it.isNotEmpty() }
                    ?.let { String.format(getString(R.string.pre_order_error_pickup_time), it) }
                    ?: getString(R.string.pre_order_error_pickup_day_off)

            !DeliveryConditions.isDistrictOpenAt(calendarTime) ->
                describeWorkPeriods(calendarTime)
                    .takeIf { it.isNotEmpty() }
                    ?.let { String.format(getString(R.string.pre_order_error_delivery_time), it) }
                    ?: getString(R.string.pre_order_error_day_off)

            else -> null
        }
    }

    // Lists the work periods of the day as "HH:mm - HH:mm", shifted by the minimum interval: the
    // pickup point's for a pickup, the district's for a delivery
    private fun describeWorkPeriods(calendar: Calendar): String {
        return DeliveryConditions.getWorkDay(calendar, pickupAddress.takeIf { isPickup }).periods
            .mapNotNull { workPeriod ->
                when {
                    // A period that starts and ends at zero is skipped. If every period is skipped
                    // the result is empty, and callers then use the day-off message.
                    workPeriod.begin == 0L && workPeriod.end == 0L -> null
                    else -> {
                        // These are minutes of the day, e.g. begin of 36,000,000 ms with 30
                        // minimum minutes gives 630, shown as 10:30.
                        val startMinuteOfDay = workPeriod.begin / 60_000 + minimumMinutes
                        val endMinuteOfDay = workPeriod.end / 60_000 + minimumMinutes

                        var startHours = (startMinuteOfDay / 60).toInt()
                        // Wraps past midnight: for example, 23:45 plus 30 minutes is minute 1455,
                        // which is hour 24 and is shown as 00:15.
                        if (startHours >= 24) startHours -= 24

                        val startMinutes = "%02d".format((startMinuteOfDay % 60).toInt())

                        var endHours = (endMinuteOfDay / 60).toInt()
                        if (endHours >= 24) endHours -= 24

                        val endMinutes = "%02d".format((endMinuteOfDay % 60).toInt())

                        "${"%02d".format(startHours)}:$startMinutes - ${"%02d".format(endHours)}:$endMinutes"
                    }
                }
            }
            .joinToString()
    }

    /**
     * Fills minimumMinutes, minDateMillis, maxDateMillis and maxDays from the regional pre-order
     * settings for the current mode.
     */
    private fun updateLimits() {
        val now = Clock.now()
        minimumMinutes =
            SettingsPrefs.getRegionalSettings()?.preOrderSettings.getMinimumTimeMinutes(isPickup)
        // A zero minimum for a delivery falls back to DeliveryConditions.deliveryTime, while a
        // pickup may keep zero.
        if (minimumMinutes == 0 && !isPickup) {
            minimumMinutes = DeliveryConditions.deliveryTime
        }
        minDateMillis = now.timeInMillis + minimumMinutes * 60_000L
        val maximumTimeDays = SettingsPrefs.getRegionalSettings()?.preOrderSettings?.getMaximumTimeDays(
            isPickup
        ) ?: 0L
        // With no configured maximum the window is seven days, a plain offset of 604,800,000 ms
        // with no DST offset added.
        if (maximumTimeDays == 0L) {
            maxDateMillis = 604_800_000L
            maxDays = 7
        } else {
            // This is still relative to now; for example, 2 days gives the DST offset plus
            // 172,800,000 ms.
            maxDateMillis = DateUtils.getDstOffset(now) + 24 * 60 * 60 * 1000L * maximumTimeDays
            maxDays = maximumTimeDays.toInt()
        }
        // For a delivery the window end moves by the minimum interval too, so 30 minutes adds
        // 1,800,000 ms before now is added.
        if (!isPickup)
            maxDateMillis += minimumMinutes * 60_000L
        // Adding now last turns the relative offset into an absolute time.
        maxDateMillis += now.timeInMillis
    }

    /**
     * Null is invalid; otherwise full validation runs, which refreshes the limits as a side
     * effect.
     */
    fun isValid(calendar: Calendar?): Boolean {
        return calendar != null && validateTime(calendar) == null
    }
}
