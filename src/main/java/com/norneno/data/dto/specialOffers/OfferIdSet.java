package com.norneno.data.dto.specialOffers;

import com.google.gson.annotations.SerializedName;
import com.norneno.data.dto.cart.CartItem;
import com.norneno.data.dto.foods.CategoryFood;

import java.util.List;

/**
 * The foods an offer is about: parameter ids (items) and category ids (categories), plus the full
 * basket lines of those parameters (items_cart: the free items to choose, names for texts) and the
 * categories themselves (categories_food, for names).
 */
public class OfferIdSet {

    /**
     * Every list may be null when its key is missing; the getters return them as is.
     */
    private List<Integer> items;
    private List<Integer> categories;
    /**
     * SpecialOffer.getIds marks these same CartItem objects as free items, so the marks stay on
     * them.
     */
    @SerializedName("items_cart")
    private List<CartItem> itemsCart;
    @SerializedName("categories_food")
    private List<CategoryFood> categoriesFood;

    public List<Integer> getItems() {
        return items;
    }

    /**
     * Only items can be replaced after parsing.
     */
    public void setItems(List<Integer> items) {
        this.items = items;
    }

    public List<Integer> getCategories() {
        return categories;
    }

    public List<CartItem> getItemsCart() {
        return itemsCart;
    }

    public List<CategoryFood> getCategoriesFood() {
        return categoriesFood;
    }
}
