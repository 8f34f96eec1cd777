/*
 * Holds the chosen pickup address process-wide; it is null until something sets it.
 */
package app.pickup.preorder

import com.norneno.data.dto.PickupAddress

object SelectedPickupAddress {
    var selectedAddress: PickupAddress? = null
}
