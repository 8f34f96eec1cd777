package com.norneno.data.dto.specialOffers

import com.google.gson.annotations.SerializedName

/**
 * Which orders an offer is for: pickup only, courier delivery only, or both.
 */
enum class OfferDeliveryMethod {
    /**
     * A missing or unknown method leaves the field null.
     */
    @SerializedName("all") ALL,
    @SerializedName("pickup") PICKUP,
    @SerializedName("courier") COURIER
}
