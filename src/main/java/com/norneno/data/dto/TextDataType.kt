package com.norneno.data.dto

import com.google.gson.annotations.SerializedName

/**
 * Value type of a server-described form field ([TextData.type]); decides the keyboard and the
 * autofill hint of its input.
 */
enum class TextDataType {
    /**
     * Gson decodes an unknown type string to null, not to STRING.
     */
    @SerializedName("string") STRING,
    @SerializedName("integer") INTEGER,
    @SerializedName("phone") PHONE,
    @SerializedName("email") EMAIL,
    @SerializedName("boolean") BOOLEAN
}
