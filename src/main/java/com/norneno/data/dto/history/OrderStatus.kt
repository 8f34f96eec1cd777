package com.norneno.data.dto.history

/**
 * Stage of a placed order. The server sends the status as text (Order.status: "not_processed",
 * "confirmed", "in_kitchen", "cooked", "assembly", "wait_to_kitchen", "ready_to_transit",
 * "in_transit", "done", "wait_remade", "part_refund", "canceled").
 */
enum class OrderStatus {
    /**
     * Constants follow the server texts in the order listed above, but none carries a
     * SerializedName, so Gson cannot map them.
     */
    STATUS_NOT,
    STATUS_CONFIRMED,
    STATUS_IN_KITCHEN,
    STATUS_IN_COOKED,
    STATUS_IN_ASSEMBLY,
    STATUS_WAIT_TO_KITCHEN,
    STATUS_IN_READY_TO_TRANSIT,
    STATUS_IN_TRANSIT,
    STATUS_IN_DONE,
    STATUS_IN_WAIT_REMADE,
    STATUS_PART_REFUND,
    STATUS_CANCELED
}
