package app.network.responses;

/**
 * Answer to the translations request (firm/application/?action=translate).
 */
public class TranslationResponse extends ApiResult {
}
