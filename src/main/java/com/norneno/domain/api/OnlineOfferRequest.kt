/*
 * Checks one offer's promo code with the server; the code is read when the request runs, not when
 * it is created.
 */
package com.norneno.domain.api

import app.network.responses.OfferResponse
import com.norneno.data.dto.specialOffers.SpecialOffer
import com.norneno.domain.request.ApiRequest
import com.norneno.domain.request.RequestContext

/** Whether the offer's promo code has uses left (`?action=check_promo_code_count`). */
class OnlineOfferRequest(private val offer: SpecialOffer) : ApiRequest<OfferResponse>() {

    /**
     * A null promo code is sent as an empty string.
     */
    override fun run(context: RequestContext): OfferResponse =
        context.call(context.api.checkPromoCode(offer.promoCode.orEmpty()))
}
