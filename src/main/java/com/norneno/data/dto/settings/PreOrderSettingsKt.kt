package com.norneno.data.dto.settings

/**
 * Pre-order may be chosen at all; off when the settings are missing.
 */
fun isEnable(settings: PreOrderSettings?): Boolean = settings?.enable == true

/**
 * Pre-order only for times within opening hours.
 */
fun isOnlyWork(settings: PreOrderSettings?): Boolean = settings?.onlyWork == true

/**
 * Earliest pre-order time, in minutes from now, for pickup or for delivery; 0 when not set.
 */
fun PreOrderSettings?.getMinimumTimeMinutes(isPickup: Boolean): Int {
    val minutes = if (isPickup) this?.minTimePickup else this?.minTimeDelivery
    // A negative value is clamped, e.g. -5 gives 0 and 30 stays 30. Null also gives 0.
    return minutes?.coerceAtLeast(0) ?: 0
}

/**
 * Latest pre-order day, in days from now, for pickup or for delivery; 0 when not set.
 */
fun PreOrderSettings?.getMaximumTimeDays(isPickup: Boolean): Long {
    val days = if (isPickup) this?.maxDaysPickup else this?.maxDaysDelivery
    // Clamped before widening, e.g. -2 gives 0L and 7 gives 7L.
    return days?.coerceAtLeast(0)?.toLong() ?: 0L
}
