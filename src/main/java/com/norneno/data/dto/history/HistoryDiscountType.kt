package com.norneno.data.dto.history

import com.google.gson.annotations.SerializedName

/**
 * A past discount was an amount per position or a percentage.
 */
enum class HistoryDiscountType {
    /**
     * A type text that matches none of these leaves the field null under Gson.
     */
    @SerializedName("fixed") FIXED,
    @SerializedName("percent") PERCENT
}
