package com.norneno.data.dto.specialOffers

import com.google.gson.annotations.SerializedName

/**
 * INFORMING offers are banners only (the sales list and the menu carousel); ACTIVE offers apply
 * to orders.
 */
enum class OperationMode {
    /**
     * A missing or unknown mode stays null, and isInforming then returns false.
     */
    @SerializedName("active") ACTIVE,
    @SerializedName("informing") INFORMING
}
