package com.norneno.data.dto.history

import com.google.gson.annotations.SerializedName

/**
 * What an offer did to a past order: a discount, or a free item.
 */
enum class HistoryOfferType {
    /**
     * An unknown offer type text deserializes to null, so readers must allow for it.
     */
    @SerializedName("discount") DISCOUNT,
    @SerializedName("free_item") FREE_ITEM
}
