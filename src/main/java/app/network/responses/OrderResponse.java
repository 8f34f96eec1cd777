package app.network.responses;

import com.google.gson.annotations.SerializedName;
import com.norneno.data.dto.message.MessageSettings;

/**
 * Answer to placing an order (firm/order/): the new order's id and how to word the "sent"
 * message.
 */
public class OrderResponse extends ApiResult {

    @SerializedName("order_id")
    private int orderId;
    @SerializedName("message_settings")
    private MessageSettings messageSettings;

    public int getOrderId() {
        return orderId;
    }

    /**
     * The order was not taken.
     */
    public boolean isFailed() {
        // Either sign fails the order: an error text or code fails it even when success is true,
        // and a missing success fails it too.
        return isError() || !isSuccess();
    }

    public MessageSettings getMessageSettings() {
        return messageSettings;
    }
}
