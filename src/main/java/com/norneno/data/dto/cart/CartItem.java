package com.norneno.data.dto.cart;

import com.google.gson.annotations.SerializedName;
import com.norneno.data.dto.foods.Food;
import com.norneno.data.dto.foods.FoodParameter;
import com.norneno.presentation.base.adapter.diff.DiffItem;

import java.util.Objects;

/**
 * A line of the basket: one parameter of a food with its chosen modifiers and a count. A free
 * item (free_item) was granted by the special offer offer_id. The server sends the same shape for
 * the items an offer lets the user choose (OfferIdSet.items_cart).
 */
public class CartItem implements DiffItem, Cloneable {

    @SerializedName("food_id")
    private int foodId;
    @SerializedName("parameter_id")
    private int parameterId;
    @SerializedName("category_id")
    private int categoryId;
    private String name;
    private String description;
    private String image;
    private int count;
    @SerializedName("free_item")
    private boolean freeItem;
    @SerializedName("offer_id")
    private int offerId;
    @SerializedName("chosen_parameter")
    private FoodParameter chosenParameter;
    @SerializedName("cart_settings")
    private CartSettings cartSettings;
    private ItemBonuses bonuses;

    public CartItem() {
    }

    /**
     * A line for the food's chosen parameter (copied with its modifiers) and the given count.
     */
    public CartItem(Food food, int count) {
        // The parameter is copied, so later changes to the food's chosen parameter (modifiers,
        // offers) leave this line as it is.
        FoodParameter parameter = new FoodParameter(food.getChosenParameter());
        this.foodId = food.getId();
        this.parameterId = parameter.getParameterId();
        this.categoryId = food.getCategoryId();
        this.name = food.getName();
        this.description = food.getDescription();
        // Only the original crop's URL is kept. A food without an image gives null.
        this.image = food.getImage() != null ? food.getImage().getOriginalImage() : null;
        // A negative count becomes 0.
        this.count = Math.max(count, 0);
        this.chosenParameter = parameter;
        this.cartSettings = food.getCartSettings();
        this.bonuses = food.getBonuses();
    }

    public int getFoodId() {
        return foodId;
    }

    public int getParameterId() {
        // A line parsed from JSON may lack parameter_id and carry the id only in chosen_parameter.
        // A parameterId of 0 falls back to that.
        return parameterId != 0 || chosenParameter == null ? parameterId : chosenParameter.getParameterId();
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description != null ? description : "";
    }

    public String getImage() {
        return image;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = Math.max(count, 0);
    }

    public void incCount() {
        count++;
    }

    /**
     * Never goes below zero.
     */
    public void decCount() {
        if (count > 0) {
            count--;
        }
    }

    public boolean isFreeItem() {
        return freeItem;
    }

    /**
     * Marks the line as a gift of the given offer.
     */
    public void setFreeItem(boolean freeItem, int offerId) {
        this.freeItem = freeItem;
        // Clearing the gift also clears the offer, so a line that is not free always has offerId
        // 0.
        this.offerId = freeItem ? offerId : 0;
    }

    /**
     * Id of the offer that granted this free item; 0 for a bought item.
     */
    public int getOfferId() {
        return offerId;
    }

    public FoodParameter getChosenParameter() {
        // Created on first access from parameterId, so callers never get null.
        if (chosenParameter == null) {
            chosenParameter = new FoodParameter();
            chosenParameter.setParameterId(parameterId);
        }
        return chosenParameter;
    }

    public CartSettings getCartSettings() {
        // Created on first access, so callers never get null.
        if (cartSettings == null) {
            cartSettings = new CartSettings();
        }
        return cartSettings;
    }

    public ItemBonuses getBonuses() {
        return bonuses;
    }

    public void addSpecialOffers(CartSpecialOffer offer) {
        getChosenParameter().addSpecialOffers(offer);
    }

    public void clearItemOffers() {
        getChosenParameter().clearItemOffers();
    }

    /**
     * Price of one unit as shown: modifiers included, offers shown in the price taken off. A free
     * item costs nothing.
     */
    public double getFinalCost() {
        return freeItem ? 0.0 : getChosenParameter().getCalculatedPrice(false, false);
    }

    /**
     * Price of the whole line, getFinalCost() times count.
     */
    public double getTotal() {
        // For example, a unit price of 450.0 and a count of 3 give 1350.0. A free line always
        // gives 0.
        return getFinalCost() * count;
    }

    /**
     * A copy with its own parameter, so counts and offers set on the copy leave this line alone.
     */
    @Override
    public CartItem clone() {
        CartItem copy;
        try {
            // super.clone is shallow: cartSettings and bonuses remain shared with this line.
            copy = (CartItem) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable.
            throw new AssertionError(e);
        }
        // Goes through getChosenParameter, so a missing parameter is first created on this line as
        // well.
        copy.chosenParameter = new FoodParameter(getChosenParameter());
        return copy;
    }

    // DiffItem: a line is the same line while its parameter, gift state and modifiers are.

    @Override
    public int getDiffId() {
        // Count and price are left out, so a change of count updates the row instead of replacing
        // it.
        return Objects.hash(getParameterId(), freeItem, offerId);
    }

    @Override
    public int getHash() {
        // Includes everything the row shows, so any visible change rebinds it.
        return Objects.hash(getParameterId(), count, freeItem, offerId, name, description, image,
                getChosenParameter().getModifiersCount(), getFinalCost());
    }
}
