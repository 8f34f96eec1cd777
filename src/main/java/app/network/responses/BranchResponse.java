/*
 * Holds a district's menu as parsed from the server's JSON and hands it on unchanged, either list
 * by list or bundled into one MenuModel.
 */
package app.network.responses;

import app.client.data.model.menu.MenuModel;
import com.norneno.data.dto.foods.CategoryFood;
import com.norneno.data.dto.foods.Food;
import com.norneno.data.dto.foods.Label;
import com.norneno.data.dto.specialOffers.SpecialOffer;

import java.util.List;

/**
 * Answer with the menu of a district (firm/branch/): categories, foods, special offers, labels.
 */
public class BranchResponse extends ApiResult {

    private List<CategoryFood> categories;
    private List<Food> foods;
    private List<SpecialOffer> offers;
    private List<Label> labels;

    public List<CategoryFood> getCategories() {
        return categories;
    }

    public List<Food> getFoods() {
        return foods;
    }

    public List<SpecialOffer> getOffers() {
        return offers;
    }

    public List<Label> getLabels() {
        return labels;
    }

    /**
     * Passes the four lists as they are, so any may be null when the answer lacks it; the
     * constructor takes foods first, then categories, offers and labels.
     */
    public MenuModel toMenuModel() {
        return new MenuModel(foods, categories, offers, labels);
    }
}
