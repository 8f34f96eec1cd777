package com.norneno.domain.offers

import com.norneno.data.dto.cart.CartItem

/**
 * Orders cart items by payable price, ascending; a non-CartItem argument throws.
 */
private class CartPriceOrderComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues(CartPriceCalculator.itemPayable(a as CartItem, false, false),
                      CartPriceCalculator.itemPayable(b as CartItem, false, false))
}
