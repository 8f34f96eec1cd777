package com.norneno.data.dto

import com.google.gson.annotations.SerializedName

/**
 * Business type of the chain ("field of activity" in the theme settings); it picks the menu title,
 * the side-menu icon and the noun used for counted items.
 */
enum class ActivityField {
    /**
     * This string must equal the server's value. Gson decodes an unknown value to null, not to
     * this constant.
     */
    @SerializedName("food_and_drink") FOOD_AND_DRINK
}
