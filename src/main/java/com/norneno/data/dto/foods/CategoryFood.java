package com.norneno.data.dto.foods;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu category. custom_category marks a category the chain made up (favourites, hits …),
 * drawn apart from the regular ones. foods is filled on the device when the menu is built.
 */
public class CategoryFood {

    private int id;
    private String name;
    @SerializedName("custom_category")
    private boolean customCategory;
    private List<Food> foods;

    public CategoryFood() {
    }

    /**
     * Built on the device; foods starts empty and is created by getFoods.
     */
    public CategoryFood(int id, String name, boolean customCategory) {
        this.id = id;
        this.name = name;
        this.customCategory = customCategory;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getCustomCategory() {
        return customCategory;
    }

    public List<Food> getFoods() {
        // Created on first call and kept, so getFoods never returns null and additions to it
        // stick.
        if (foods == null) {
            foods = new ArrayList<>();
        }
        return foods;
    }

    public void setFoods(List<Food> foods) {
        // Keeps the given list itself, so later changes to it show in this category.
        this.foods = foods;
    }
}
