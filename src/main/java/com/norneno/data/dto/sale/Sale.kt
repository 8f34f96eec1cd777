package com.norneno.data.dto.sale

import com.norneno.data.dto.specialOffers.SpecialOffer

/**
 * An informing special offer shown as a card of the sales list; [isShowDetail] is whether its
 * card is opened.
 */
class Sale(val offer: SpecialOffer) {

    /**
     * Read through to the offer on every access, so it always matches offer.id.
     */
    val id: Int
        get() = offer.id

    var isShowDetail: Boolean = false
}
