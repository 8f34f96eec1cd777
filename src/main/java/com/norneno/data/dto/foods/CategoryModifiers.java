package com.norneno.data.dto.foods;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of modifiers of a food parameter, with its choice rule and limits. A maximum_count of 0
 * or less means no limit of its own.
 */
public class CategoryModifiers implements Serializable, Cloneable {

    private int id;
    private String name;
    private List<Modifier> modifiers;
    @SerializedName("select_type")
    private SelectType selectType;
    @SerializedName("maximum_count")
    private int maximumCount;
    @SerializedName("minimum_count")
    private int minimumCount;
    /**
     * Either this or a minimum_count above 0 makes FoodParameter.isRequiredModifiers true.
     */
    private boolean required;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Modifier> getModifiers() {
        return modifiers;
    }

    /**
     * A group without a rule lets any modifier be taken any number of times.
     */
    public SelectType getSelectType() {
        return selectType != null ? selectType : SelectType.ALL_UNLIMITED;
    }

    public int getMaximumCount() {
        return maximumCount;
    }

    public int getMinimumCount() {
        return minimumCount;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * A copy whose modifiers are copies too, so counts chosen on the copy leave this group as it
     * is.
     */
    @Override
    public CategoryModifiers clone() {
        CategoryModifiers copy;
        try {
            copy = (CategoryModifiers) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
        // super.clone shares the list, so each Modifier is copied to keep its count apart. A null
        // list stays null in the copy.
        if (modifiers != null) {
            copy.modifiers = new ArrayList<>(modifiers.size());
            for (Modifier modifier : modifiers) {
                copy.modifiers.add(new Modifier(modifier));
            }
        }
        return copy;
    }
}
