package app.ui.helpers

import com.norneno.data.dto.PickupAddress

/**
 * True when no pickup address is chosen: none at all, or an empty one without id and address.
 */
fun PickupAddress?.isAbsent(): Boolean = this == null || (id <= 0 && address.isNullOrBlank())
