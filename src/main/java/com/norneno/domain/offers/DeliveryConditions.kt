/*
 * Answers delivery and pickup questions from the session's delivery info, city and district:
 * whether delivery is paid, which minimum order sum and delivery time apply now, and whether the
 * district or any pickup point is open at a given moment. Every property re-reads AppSession on
 * each access, so results follow session changes. Day-of-week values from CalendarUtils are
 * shifted down by one to index work-time day lists. Missing data falls back to zero, false or an
 * empty schedule.
 */
package com.norneno.domain.offers

import app.storage.AppSession
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.delivery.DeliveryInfo
import com.norneno.data.dto.delivery.TimePeriod
import com.norneno.data.dto.delivery.WorkTimeDay
import com.norneno.domain.time.CalendarUtils
import com.norneno.domain.time.Clock
import com.norneno.domain.time.ScheduleChecker
import java.util.Calendar

object DeliveryConditions {

    private val deliveryInfo: DeliveryInfo?
        get() = AppSession.deliveryInfo

    val isDeliveryPaid: Boolean
        get() {
            // Without delivery info, delivery counts as free.
            val info = deliveryInfo ?: return false
            return info.isNotFreeDelivery
        }

    val minSumFreeDelivery: Double
        get() = deliveryInfo?.minSumFreeDelivery ?: 0.0

    /**
     * True when delivery is free, or the sum reaches a free delivery minimum of at least 1.
     */
    fun isSumAllowed(sum: Double): Boolean {
        if (!isDeliveryPaid) return true
        val min = deliveryInfo?.minSumFreeDelivery ?: 0.0
        // For example, a minimum of 5000 allows a sum of 5000 but not 4999. When delivery is paid
        // and the minimum is below 1, no sum is allowed.
        return min >= 1 && min <= sum
    }

    /**
     * Time of delivery.
     */
    val deliveryTime: Int
        get() {
            val info = deliveryInfo ?: return 0
            // The extra delivery time replaces the usual one only while the flag is set and
            // ScheduleChecker reports its periods active now.
            return if (isExtraTimeActive(info)) info.extraTimeDelivery
            else info.timeDelivery
        }

    private fun isExtraTimeActive(info: DeliveryInfo): Boolean =
        info.isExtraTime && ScheduleChecker.isActive(info.extraTimeDeliveryPeriods)

    val deliveryCost: Double
        get() = deliveryInfo?.deliveryCost ?: 0.0

    /**
     * Minimum order sum: the extra one while it applies today, else the usual one.
     */
    val minOrderSum: Double
        get() = if (isExtraMinSumToday) deliveryInfo?.extraSum ?: 0.0
        else deliveryInfo?.minSumOrder ?: 0.0

    private val isExtraMinSumToday: Boolean
        get() {
            val info = deliveryInfo ?: return false
            if (!info.isExtraMinSum) return false
            val curDay = CalendarUtils.dayOfWeek(Clock.now())
            val extraDays = info.extraSumDays
            // Here the raw day-of-week value is matched against extraSumDays, with no shift by
            // one. extraDayPeriods must be non-null once the day matches, or the !! throws.
            return extraDays?.contains(curDay) == true &&
                    ScheduleChecker.isActive(info.extraDayPeriods!!)
        }

    private fun isRedirectDistrictOpen(calendar: Calendar, day: Int, districtId: Int): Boolean {
        val districts = AppSession.city?.districts
        val district = districts?.firstOrNull { it.id == districtId }
        // getOrNull makes an unknown district or a missing day count as closed.
        val workTimeDay = district?.workTime?.days?.getOrNull(day)
        return workTimeDay != null && ScheduleChecker.isOpenAt(workTimeDay.periods, calendar)
    }

    fun isDistrictOpenAt(calendar: Calendar = Clock.now()): Boolean {
        val district = AppSession.district
        district ?: return false
        val day = CalendarUtils.dayOfWeek(calendar) - 1
        // Direct indexing: the district's day list must hold an entry for every index the shifted
        // day can take, or this throws.
        val workTimeDay = district.workTime.days[day]
        // A redirect id of 0 means none. Otherwise the district also counts as open when its
        // redirect district in the current city is open at the same day and time.
        return ScheduleChecker.isOpenAt(workTimeDay.periods, calendar) ||
                district.redirectDistrictId != 0 &&
                isRedirectDistrictOpen(calendar, day, district.redirectDistrictId)
    }

    fun isPickupOpen(calendar: Calendar = Clock.now()): Boolean {
        val pickupAddresses = AppSession.city?.pickupAddresses
        // No city, no pickup list or an empty list all give false.
        return pickupAddresses?.any { isPickupOpenAt(it, calendar) } ?: false
    }

    fun isPickupOpenAt(pa: PickupAddress, calendar: Calendar = Clock.now()): Boolean {
        val day = getWorkDay(calendar, pa)
        return ScheduleChecker.isOpenAt(day.periods, calendar)
    }

    /**
     * @param calendar Calendar
     * @param pa PickupAddress
     * @return TimePeriod of pickup address or delivering district for "calendar" date.
     */
    fun getWorkPeriod(calendar: Calendar = Clock.now(), pa: PickupAddress? = null): TimePeriod {
        val day = CalendarUtils.dayOfWeek(calendar) - 1
        // Lookup order: the pickup address's glued day, then the session district's, then an empty
        // period.
        val paDaysWorkTime = pa?.workTime?.daysGlued?.getOrNull(day)
        if (paDaysWorkTime != null) return paDaysWorkTime
        val districtDayWorkTime = AppSession.district?.workTime?.daysGlued?.getOrNull(day)
        if (districtDayWorkTime != null) return districtDayWorkTime
        return TimePeriod.empty()
    }

    /**
     * @param calendar Calendar
     * @param pa PickupAddress
     * @return WorkTimeDay of pickup address or delivering district for "calendar" date.
     */
    fun getWorkDay(calendar: Calendar, pa: PickupAddress?): WorkTimeDay {
        val day = CalendarUtils.dayOfWeek(calendar) - 1
        val paDayWT = pa?.workTime?.days?.getOrNull(day)
        if (paDayWT != null) return paDayWT
        val districtDayWT = AppSession.district?.workTime?.days?.getOrNull(day)
        if (districtDayWT != null) return districtDayWT
        return WorkTimeDay.empty()
    }
}
