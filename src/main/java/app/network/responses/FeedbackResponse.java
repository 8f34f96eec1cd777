package app.network.responses;

/**
 * Answer to sending a review (firm/feedback/?action=new).
 */
public class FeedbackResponse extends ApiResult {
}
