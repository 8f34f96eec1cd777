package com.norneno.data.dto.message;

import com.google.gson.annotations.SerializedName;

/**
 * How the "order sent" message is worded (OrderResponse.message_settings): whether the client is
 * a permanent one (no call back), whether the order is prepaid, the minutes until the operator
 * calls, and the chain's own texts that replace the default ones.
 */
public class MessageSettings {

    /**
     * Boxed: null means the server sent nothing, which differs from false or 0.
     */
    @SerializedName("permanent_client")
    private Boolean permanentClient;
    @SerializedName("prepayment_order")
    private Boolean prepaymentOrder;
    private Integer minutes;
    @SerializedName("custom_texts")
    private CustomTexts customTexts;

    public Boolean getPermanentClient() {
        return permanentClient;
    }

    public Boolean getPrepaymentOrder() {
        return prepaymentOrder;
    }

    public Integer getMinutes() {
        return minutes;
    }

    /**
     * May be null, in which case no custom texts were sent.
     */
    public CustomTexts getCustomTexts() {
        return customTexts;
    }
}
