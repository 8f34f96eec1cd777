package com.norneno.domain.offers

import com.norneno.data.dto.cart.CartItem

/**
 * Maps a [CartItem] to its name.
 */
private object CartItemNameMapper : (CartItem) -> String {
    /**
     * Returns the name as given by the item, with no changes.
     */
    override fun invoke(item: CartItem): String = item.getName()
}
