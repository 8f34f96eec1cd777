package com.norneno.data.dto

import androidx.annotation.StringRes
import com.google.gson.annotations.SerializedName
import kz.NorneNo.KaragandaRayan.R

/**
 * Gender of a client or a job candidate. The lower-case name is what the server stores.
 */
enum class Gender(@StringRes val hintRes: Int) {
    /**
     * The SerializedName is what must match the server. The constant's name can change freely.
     */
    @SerializedName("male") MALE(R.string.gender_male),
    @SerializedName("female") FEMALE(R.string.gender_female)
}
