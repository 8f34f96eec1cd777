package com.norneno.domain.exception;

import androidx.annotation.Nullable;

/**
 * A food of the order is not in stock in the ordered amount: the food's name, how many are left
 * and how many were ordered.
 */
public class FoodNotStockException extends Exception {

    @Nullable
    private final String foodName;
    /**
     * Null when the amount left is unknown, unlike ordered, which is always a number.
     */
    @Nullable
    private final Integer inStock;
    private final int ordered;

    public FoodNotStockException(@Nullable String foodName, @Nullable Integer inStock, int ordered) {
        // A null name makes the message read "Food not in stock: null".
        super("Food not in stock: " + foodName);
        this.foodName = foodName;
        this.inStock = inStock;
        this.ordered = ordered;
    }

    @Nullable
    public String getFoodName() {
        return foodName;
    }

    @Nullable
    public Integer getInStock() {
        return inStock;
    }

    public int getOrdered() {
        return ordered;
    }
}
