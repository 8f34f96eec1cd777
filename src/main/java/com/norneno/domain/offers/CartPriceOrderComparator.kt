/*
 * Compares cart items by the amount BonusCalculator.itemPayable returns with both flags false, in
 * ascending order.
 */
package com.norneno.domain.offers

import com.norneno.data.dto.cart.CartItem

private class CartPriceOrderComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues(BonusCalculator.itemPayable(a as CartItem, false, false),
                      BonusCalculator.itemPayable(b as CartItem, false, false))
}
