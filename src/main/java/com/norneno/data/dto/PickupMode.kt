package com.norneno.data.dto

import com.google.gson.annotations.SerializedName

/**
 * How a city takes orders (`City.mode`); a city without a mode counts as delivery.
 */
enum class PickupMode {
    /**
     * An unknown mode string also decodes to null, so it is handled as delivery.
     */
    @SerializedName("delivery") DELIVERY,
    @SerializedName("pickup") PICKUP
}
