package app.network.responses;

/**
 * Answer with the chain's notifications (firm/notifications/).
 */
public class NotificationsResponse extends ApiResult {
}
