package com.norneno.data.dto.foods;

import com.google.gson.annotations.SerializedName;
import com.norneno.data.dto.cart.CartSpecialOffer;
import com.norneno.data.dto.cart.CartSpecialOfferType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One orderable variant of a food (size, volume …). id is the parameter id the order sends;
 * full_description is the weight or volume text; bonuses is a fixed bonus per unit (0 = the
 * percentage rule applies). count, the chosen modifier counts and special_offers are device-side.
 */
public class FoodParameter implements Serializable {

    @SerializedName("id")
    private int parameterId;
    private String name;
    @SerializedName("full_description")
    private String fullDescription;
    private double cost;
    private double bonuses;
    private int count;
    @SerializedName("category_modifiers")
    private List<CategoryModifiers> categoryModifiers;
    @SerializedName("special_offers")
    private List<CartSpecialOffer> specialOffers = new ArrayList<>();

    public FoodParameter() {
    }

    /**
     * A deep copy: modifier groups and the offer list are copied, so changes to one parameter
     * never show on the other.
     */
    public FoodParameter(FoodParameter other) {
        this.parameterId = other.parameterId;
        this.name = other.name;
        this.fullDescription = other.fullDescription;
        this.cost = other.cost;
        this.bonuses = other.bonuses;
        this.count = other.count;
        if (other.categoryModifiers != null) {
            this.categoryModifiers = new ArrayList<>(other.categoryModifiers.size());
            for (CategoryModifiers group : other.categoryModifiers) {
                // clone copies each Modifier, so chosen counts are not shared.
                this.categoryModifiers.add(group.clone());
            }
        }
        // Only the list is new and the offers themselves are shared; they have only val
        // properties.
        this.specialOffers = new ArrayList<>(other.getSpecialOffers());
    }

    public int getParameterId() {
        return parameterId;
    }

    public void setParameterId(int parameterId) {
        this.parameterId = parameterId;
    }

    public String getName() {
        return name;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    /**
     * Base price of one unit, without modifiers and offers.
     */
    public double getCost() {
        return cost;
    }

    public double getBonuses() {
        return bonuses;
    }

    /**
     * Units of this parameter in the basket, as shown on the menu.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        // Negative counts become 0.
        this.count = Math.max(count, 0);
    }

    public List<CategoryModifiers> getCategoryModifiers() {
        return categoryModifiers;
    }

    public void setCategoryModifiers(List<CategoryModifiers> categoryModifiers) {
        this.categoryModifiers = categoryModifiers;
    }

    public boolean isHaveModifiers() {
        return categoryModifiers != null && !categoryModifiers.isEmpty();
    }

    /**
     * True when a modifier group must be chosen before the food can be added.
     */
    public boolean isRequiredModifiers() {
        if (categoryModifiers == null) return false;
        for (CategoryModifiers group : categoryModifiers) {
            // Either flag is enough, and no groups at all means nothing is required.
            if (group.isRequired() || group.getMinimumCount() > 0) return true;
        }
        return false;
    }

    /**
     * Number of modifier units chosen over all groups.
     */
    public int getModifiersCount() {
        int sum = 0;
        if (categoryModifiers == null) return sum;
        for (CategoryModifiers group : categoryModifiers) {
            if (group.getModifiers() == null) continue;
            for (Modifier modifier : group.getModifiers()) {
                sum += Math.max(modifier.getCount(), 0);
            }
        }
        return sum;
    }

    /**
     * Offers put on this parameter. Those with showInOldPrice are part of the shown price; the
     * others are discounts counted on the basket.
     */
    public List<CartSpecialOffer> getSpecialOffers() {
        if (specialOffers == null) {
            specialOffers = new ArrayList<>();
        }
        return specialOffers;
    }

    public void addSpecialOffers(CartSpecialOffer offer) {
        getSpecialOffers().add(offer);
    }

    public void clearItemOffers() {
        getSpecialOffers().clear();
    }

    /**
     * Same parameter with the same chosen modifiers, so two basket lines holding them are one.
     */
    public boolean sameWithParameter(FoodParameter other) {
        // Compares modifier id against total count, so order does not matter and a modifier listed
        // with count 0 equals one not listed.
        return other != null
                && parameterId == other.parameterId
                && chosenModifiers().equals(other.chosenModifiers());
    }

    public double getCalculatedPrice(boolean withCount) {
        return getCalculatedPrice(withCount, false);
    }

    /**
     * Price of one unit (or of count units with withCount): the cost less the offers shown in the
     * price, plus the chosen modifiers. A free item pays only for its modifiers.
     */
    public double getCalculatedPrice(boolean withCount, boolean freeItem) {
        // Cost 300 with a 10 percent shown offer gives 270; two modifier units at 40 add 80, so
        // one unit is 350 and three units are 1050.
        double unit = (freeItem ? 0.0 : discountedCost()) + modifiersCost();
        return withCount ? unit * count : unit;
    }

    /**
     * Price without the offers shown in the price; above getCalculatedPrice when such an offer
     * applies.
     */
    public double getCalculatedOldPrice(boolean withCount) {
        double unit = cost + modifiersCost();
        return withCount ? unit * count : unit;
    }

    private double discountedCost() {
        double price = cost;
        for (CartSpecialOffer offer : getSpecialOffers()) {
            if (!offer.getShowInOldPrice()) continue;
            if (offer.getType() == CartSpecialOfferType.DISCOUNT_PERCENT) {
                // The percent is always taken from the base cost, not the running price, so two 10
                // percent offers take 20 percent off.
                price -= cost * offer.getDiscountAmount() / 100.0;
            } else {
                // Any other type, a missing one included, is taken as a fixed amount per unit.
                price -= offer.getDiscountAmount();
            }
        }
        // Offers cannot push the cost below 0, and modifiers are still added on top.
        return Math.max(price, 0.0);
    }

    private double modifiersCost() {
        double sum = 0.0;
        if (categoryModifiers == null) return sum;
        for (CategoryModifiers group : categoryModifiers) {
            if (group.getModifiers() == null) continue;
            for (Modifier modifier : group.getModifiers()) {
                // Counts of 0 or less add nothing.
                if (modifier.getCount() > 0) sum += modifier.getCost() * modifier.getCount();
            }
        }
        return sum;
    }

    private Map<Integer, Integer> chosenModifiers() {
        Map<Integer, Integer> chosen = new HashMap<>();
        if (categoryModifiers == null) return chosen;
        for (CategoryModifiers group : categoryModifiers) {
            if (group.getModifiers() == null) continue;
            for (Modifier modifier : group.getModifiers()) {
                // The same modifier id in two groups adds up into one entry.
                if (modifier.getCount() > 0) chosen.merge(modifier.getId(), modifier.getCount(), Integer::sum);
            }
        }
        return chosen;
    }
}
