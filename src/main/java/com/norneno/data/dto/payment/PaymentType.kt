package com.norneno.data.dto.payment

import com.google.gson.annotations.SerializedName

/**
 * OFFLINE is paid on receipt (cash or card to the courier), ONLINE by card on the payment page,
 * GOOGLE_PAY through Google Pay.
 */
enum class PaymentType {
    @SerializedName("offline") OFFLINE,
    @SerializedName("online") ONLINE,
    /**
     * An unknown type text leaves type null, which Payment.isEmpty() treats as no choice.
     */
    @SerializedName("google_pay") GOOGLE_PAY
}
