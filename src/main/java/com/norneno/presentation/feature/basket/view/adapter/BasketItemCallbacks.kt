package com.norneno.presentation.feature.basket.view.adapter

import com.norneno.data.dto.cart.CartItem
import com.norneno.presentation.base.view.ProgressView

/**
 * Actions of the basket list: quantity changes, removing a line, and applying a promo code with
 * the promo field as its progress view.
 */
interface BasketItemCallbacks {
    fun onItemIncrease(item: CartItem)
    fun onItemDecrease(item: CartItem)
    fun onItemDelete(item: CartItem)
    /**
     * The promo field itself is passed as the progress view, so the loading state of this apply
     * shows on that field, not on the whole list.
     */
    fun onPromoCodeApply(promo: String, progressView: ProgressView)
}
