/*
 * Computes the money discount of a shopping cart from the special offers on its items' chosen
 * parameters. getTotalDiscount sums per-item discounts over the optionally filtered items, caps
 * the sum at BonusCalculator.totalBonusPrice for the same cart and filter, and rounds the result;
 * getItemDiscount can also be called alone for one item.
 */
package com.norneno.domain.offers

import app.ui.helpers.roundToPlaces
import com.norneno.data.dto.cart.CartItem
import com.norneno.data.dto.cart.CartSpecialOfferType
import com.norneno.domain.Basket

object CartDiscountCalculator {

    fun getTotalDiscount(shoppingCart: Basket, filter: ((CartItem) -> Boolean)? = null): Double =
        getCappedDiscount(shoppingCart, filter).roundToPlaces()

    private fun getCappedDiscount(shoppingCart: Basket, filter: ((CartItem) -> Boolean)?): Double {
        val maxLimit = BonusCalculator.totalBonusPrice(shoppingCart, filter)
        if (maxLimit <= 0) return 0.0
        // The sum is rounded before it is compared with the cap. A cap that is not positive has
        // already returned zero above.
        val discount = getItemsDiscountSum(shoppingCart, { filter == null || filter(it) }).roundToPlaces()
        return if (discount > maxLimit) maxLimit else discount
    }

    private fun getItemsDiscountSum(shoppingCart: Basket, filter: ((CartItem) -> Boolean)?): Double {
        val filteredItems = if (filter == null) shoppingCart.items
        else shoppingCart.items.filter { filter(it) }
        return filteredItems.fold(0.0) { acc, item -> acc + getItemDiscount(item) }
    }

    fun getItemDiscount(item: CartItem, accountGifts: Boolean = true): Double {
        if (item.count < 1) return 0.0
        return item.chosenParameter.specialOffers.fold(0.0) { acc, specialOffer ->
            val itemDiscount = if (specialOffer.forCount < 1 || specialOffer.showInOldPrice) 0.0
            else {
                // With accountGifts false, each offer counts once: a fixed offer of 50 with
                // forCount 3 gives 150 normally but 50 here. Percent offers take discountAmount
                // percent of BonusCalculator.itemPrice(item, count).
                val count = if (accountGifts) specialOffer.forCount else 1
                if (specialOffer.type == CartSpecialOfferType.DISCOUNT_FIXED)
                    count * specialOffer.discountAmount
                else
                    BonusCalculator.itemPrice(item, count) * specialOffer.discountAmount / 100
            }
            acc + itemDiscount
        }
    }
}
