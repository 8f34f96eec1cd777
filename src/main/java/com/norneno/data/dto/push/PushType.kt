package com.norneno.data.dto.push

import com.google.gson.annotations.SerializedName

/**
 * Kind of a push message: a general notification of the chain, or a change of an order's status.
 */
enum class PushType {
    /**
     * An unknown push type deserializes to null and needs handling.
     */
    @SerializedName("notification") NOTIFICATION,
    @SerializedName("order_status") ORDER_STATUS
}
