package app.network.responses;

/**
 * Answer with where the courier of an order is (client/history_orders/?action=location).
 */
public class OrderLocationResponse extends ApiResult {
}
