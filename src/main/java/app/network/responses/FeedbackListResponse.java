package app.network.responses;

/**
 * Answer with the client's reviews (firm/feedback/).
 */
public class FeedbackListResponse extends ApiResult {
}
