package app.network.responses;

/**
 * Answer with the orders a review may be about (firm/feedback/?action=orders).
 */
public class FeedbackOrdersResponse extends ApiResult {
}
