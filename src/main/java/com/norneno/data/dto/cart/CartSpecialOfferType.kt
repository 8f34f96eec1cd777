package com.norneno.data.dto.cart

/**
 * How [CartSpecialOffer.discountAmount] is read: an amount per unit, or a percentage of the price.
 */
enum class CartSpecialOfferType {
    /**
     * Gson matches these names against the JSON text, so renaming one changes what parses.
     */
    DISCOUNT_FIXED,
    DISCOUNT_PERCENT
}
