package app.network.responses;

/**
 * Answer to saving the favourite foods (client/favorite_items/).
 */
public class FavoriteItemsUpdateResponse extends ApiResult {
}
