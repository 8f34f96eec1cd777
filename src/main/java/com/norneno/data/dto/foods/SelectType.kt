package com.norneno.data.dto.foods

import com.google.gson.annotations.SerializedName

/**
 * How modifiers of one group may be chosen: ALL = several modifiers, ONE = a single modifier;
 * UNLIMITED = each may be taken several times, ONE (second part) = each at most once.
 */
enum class SelectType {
    /**
     * Gson maps each server text through its SerializedName; a text that matches none leaves the
     * field null.
     */
    @SerializedName("all_unlimited") ALL_UNLIMITED,
    @SerializedName("one_unlimited") ONE_UNLIMITED,
    @SerializedName("all_one") ALL_ONE,
    @SerializedName("one_one") ONE_ONE
}
