package app.network.responses;

import com.google.gson.annotations.SerializedName;
import com.norneno.data.dto.message.MessageSettings;
import com.norneno.data.dto.payment.D3S;

/**
 * Answer to an order paid by card (payment/): the order id, whether the payment was accepted, or
 * a 3-D Secure challenge (d3s) to pass first.
 */
public class PaymentOrderResponse extends ApiResult {

    @SerializedName("order_id")
    private int orderId;
    private boolean accepted;
    private D3S d3s;
    @SerializedName("message_settings")
    private MessageSettings messageSettings;

    public int getOrderId() {
        return orderId;
    }

    public D3S getD3s() {
        return d3s;
    }

    /**
     * The order or its payment was refused.
     */
    public boolean isFailed() {
        // Same rule as the order answer: an error, or success not being true.
        return isError() || !isSuccess();
    }

    /**
     * The payment went through.
     */
    public boolean isAccepted() {
        // Checked apart from isFailed, since a taken order may still wait for a d3s challenge.
        // False when the key is missing.
        return accepted;
    }

    public MessageSettings getMessageSettings() {
        return messageSettings;
    }
}
