package com.norneno.data.dto.cart;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Per-food basket rules (Food.cart_settings): whether offers may discount it, and whether it
 * counts toward the free-delivery sum and the minimum order sum. Each defaults to true.
 */
public class CartSettings implements Serializable {

    /**
     * These initial values stay when a key is missing from the JSON, because Gson builds this
     * class with its no-argument constructor.
     */
    private boolean discount = true;
    @SerializedName("free_delivery")
    private boolean freeDelivery = true;
    @SerializedName("minimum_sum")
    private boolean minimumSum = true;

    public boolean getDiscount() {
        return discount;
    }

    public boolean getFreeDelivery() {
        return freeDelivery;
    }

    public boolean getMinimumSum() {
        return minimumSum;
    }
}
