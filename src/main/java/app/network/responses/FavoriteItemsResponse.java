package app.network.responses;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer with the client's favourite foods (client/favorite_items): their food ids.
 */
public class FavoriteItemsResponse extends ApiResult {

    private List<Integer> items;

    public List<Integer> getItems() {
        // A missing list becomes an empty one, kept for later calls.
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }
}
