package app.network.responses;

import com.norneno.data.dto.history.Order;

import java.util.List;

/**
 * Answer with a page of the client's past orders (client/history_orders/), newest first.
 */
public class OrderHistoryResponse extends ApiResult {

    /**
     * Gson fills this from the "orders" key; null when the key is absent.
     */
    private List<Order> orders;
}
