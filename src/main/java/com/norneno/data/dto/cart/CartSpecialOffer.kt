package com.norneno.data.dto.cart

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A discount put on a basket line or a menu parameter by a special offer: [discountAmount] per
 * unit (or percent) for [forCount] units. With [showInOldPrice] the discount is already part of
 * the shown price (the undiscounted one is struck through) and is not counted again as a basket
 * discount.
 */
data class CartSpecialOffer(
    @field:SerializedName("name") val name: String,
    @field:SerializedName("for_count") val forCount: Int,
    @field:SerializedName("discount_amount") val discountAmount: Double,
    @field:SerializedName("type") val type: CartSpecialOfferType,
    @field:SerializedName("show_in_old_price") val showInOldPrice: Boolean
) : Serializable
