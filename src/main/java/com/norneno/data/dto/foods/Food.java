/*
 * Holds a menu food as read from JSON, plus the user's choice of parameter and its basket count on
 * the device. Every count method goes through getChosenParameter, which finds the parameter by id,
 * so counts live on the FoodParameter objects and not on the food. getChosenParameter may change
 * the parameters list (it fills an empty one), so even reads can mutate a Food. To pass between
 * screens, the fields are written to a Parcel and read back in the same order by the private
 * constructor that CREATOR calls.
 */
package com.norneno.data.dto.foods;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.norneno.data.dto.Image;
import com.norneno.data.dto.cart.CartSettings;
import com.norneno.data.dto.cart.ItemBonuses;

import java.util.ArrayList;
import java.util.List;

/**
 * A food of the menu with its orderable parameters. JSON: id, category_id, name, description,
 * image (see ImageSerializer), labels, parameters, cart_settings, bonuses. The chosen parameter
 * and the counts are device-side. It travels between screens as a Parcelable.
 */
public class Food implements Parcelable {

    private int id;
    @SerializedName("category_id")
    private int categoryId;
    private String name;
    private String description;
    private Image image;
    private List<Label> labels;
    private List<FoodParameter> parameters;
    /**
     * This field is only a hint: when no parameter has this id, the first parameter counts as
     * chosen, so 0 before any choice picks the first.
     */
    @SerializedName("chosen_parameter_id")
    private int chosenParameterId;
    @SerializedName("cart_settings")
    private CartSettings cartSettings;
    private ItemBonuses bonuses;
    @SerializedName("modifier_count")
    private int modifierCount;

    public Food() {
    }

    public int getId() {
        return id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Image getImage() {
        return image;
    }

    public List<Label> getLabels() {
        if (labels == null) {
            labels = new ArrayList<>();
        }
        return labels;
    }

    public void setLabels(List<Label> labels) {
        this.labels = labels;
    }

    public List<FoodParameter> getParameters() {
        return parameters;
    }

    public CartSettings getCartSettings() {
        return cartSettings;
    }

    public ItemBonuses getBonuses() {
        return bonuses;
    }

    /**
     * The parameter the user picked; the first one until a choice is made. A food sent without
     * parameters gets an empty one, so there is always a chosen parameter.
     */
    public FoodParameter getChosenParameter() {
        // Filling an empty list here means callers never get null, but even a read stores an empty
        // FoodParameter in parameters.
        if (parameters == null) {
            parameters = new ArrayList<>();
        }
        if (parameters.isEmpty()) {
            parameters.add(new FoodParameter());
        }
        // Example: with parameters of ids 10 and 20 and chosenParameterId 20, the second is
        // returned; with chosenParameterId 5 the loop finds nothing and the one with id 10 is
        // returned.
        for (FoodParameter parameter : parameters) {
            if (parameter.getParameterId() == chosenParameterId) return parameter;
        }
        return parameters.get(0);
    }

    /**
     * Makes the given parameter the chosen one; it replaces the parameter with the same id.
     */
    public void setChosenParameter(FoodParameter parameter) {
        if (parameter == null) return;
        // The id is stored before the list is searched, so a parameter with a new id is appended
        // below and becomes the chosen one.
        chosenParameterId = parameter.getParameterId();
        if (parameters == null) {
            parameters = new ArrayList<>();
        }
        for (int i = 0; i < parameters.size(); i++) {
            if (parameters.get(i).getParameterId() == chosenParameterId) {
                parameters.set(i, parameter);
                return;
            }
        }
        parameters.add(parameter);
    }

    public int getChosenParameterId() {
        // This is the id of the parameter actually resolved, which differs from the stored field
        // when that field matches no parameter.
        return getChosenParameter().getParameterId();
    }

    /**
     * Units of the chosen parameter in the basket.
     */
    public int getParameterCount() {
        return getChosenParameter().getCount();
    }

    public void setParameterCount(int count) {
        getChosenParameter().setCount(count);
    }

    public void incParameterCount() {
        FoodParameter parameter = getChosenParameter();
        // No upper limit is checked; setCount only clamps at zero.
        parameter.setCount(parameter.getCount() + 1);
    }

    /**
     * Never goes below zero.
     */
    public void decParameterCount() {
        FoodParameter parameter = getChosenParameter();
        parameter.setCount(parameter.getCount() - 1);
    }

    /**
     * How many units the modifiers screen adds at once.
     */
    public int getModifierCount() {
        return modifierCount;
    }

    public void setModifierCount(int modifierCount) {
        this.modifierCount = modifierCount;
    }

    // Parcelable -----------------------------------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in Food(Parcel) exactly; a new field has to be
        // added at the same place in both.
        dest.writeInt(id);
        dest.writeInt(categoryId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeSerializable(image);
        // The lists are copied into ArrayList because writeSerializable needs a Serializable
        // object and the List interface is not one; each Label and FoodParameter is Serializable
        // too.
        dest.writeSerializable(labels == null ? null : new ArrayList<>(labels));
        dest.writeSerializable(parameters == null ? null : new ArrayList<>(parameters));
        dest.writeInt(chosenParameterId);
        dest.writeSerializable(cartSettings);
        dest.writeSerializable(bonuses);
        dest.writeInt(modifierCount);
    }

    @SuppressWarnings("unchecked")
    private Food(Parcel in) {
        id = in.readInt();
        categoryId = in.readInt();
        name = in.readString();
        description = in.readString();
        image = (Image) in.readSerializable();
        labels = (List<Label>) in.readSerializable();
        // The parameters come back as new objects, so counts changed on the receiving screen do
        // not reach the sender's Food.
        parameters = (List<FoodParameter>) in.readSerializable();
        chosenParameterId = in.readInt();
        cartSettings = (CartSettings) in.readSerializable();
        bonuses = (ItemBonuses) in.readSerializable();
        modifierCount = in.readInt();
    }

    /**
     * Android looks up this CREATOR field to rebuild a Food from a Parcel.
     */
    public static final Creator<Food> CREATOR = new Creator<Food>() {
        @Override
        public Food createFromParcel(Parcel source) {
            return new Food(source);
        }

        @Override
        public Food[] newArray(int size) {
            return new Food[size];
        }
    };
}
