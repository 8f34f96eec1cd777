package app.network.responses;

/**
 * Answer of an online offer check (firm/special_offers/?action=check_*): success says whether the offer may be used.
 */
public class OfferResponse extends ApiResult {
}
