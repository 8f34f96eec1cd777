package com.norneno.domain.api

import app.network.responses.OfferResponse
import com.norneno.data.dto.specialOffers.SpecialOffer
import com.norneno.domain.request.ApiRequest
import com.norneno.domain.request.RequestContext

/** Whether the customer may use the one-time offer again (`?action=check_reuse`). */
class OfferRequest(private val offer: SpecialOffer) : ApiRequest<OfferResponse>() {

    /**
     * The id is sent as its decimal string, for example 42 as "42".
     */
    override fun run(context: RequestContext): OfferResponse =
        context.call(context.api.checkOfferReuse(offer.id.toString()))
}
