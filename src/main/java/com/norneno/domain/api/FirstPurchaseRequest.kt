package com.norneno.domain.api

import app.network.responses.OfferResponse
import com.norneno.domain.request.ApiRequest
import com.norneno.domain.request.RequestContext

/**
 * Whether the customer has not ordered yet (`?action=check_first_purchase_exist`); a failed answer
 * means a purchase exists.
 */
class FirstPurchaseRequest : ApiRequest<OfferResponse>() {

    /**
     * Like BirthdayRequest, it holds no fields, so every run sends the same call.
     */
    override fun run(context: RequestContext): OfferResponse = context.call(context.api.checkFirstPurchaseExist())
}
