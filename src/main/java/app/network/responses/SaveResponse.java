package app.network.responses;

/**
 * Answer to registering the push token (firm/application/?action=registration).
 */
public class SaveResponse extends ApiResult {
}
