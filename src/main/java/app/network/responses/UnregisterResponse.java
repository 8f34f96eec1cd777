package app.network.responses;

/**
 * Answer to unregistering the device (firm/application/?action=unregistration).
 */
public class UnregisterResponse extends ApiResult {
}
