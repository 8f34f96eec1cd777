package com.norneno.domain.api

import app.network.responses.OfferResponse
import com.norneno.domain.request.ApiRequest
import com.norneno.domain.request.RequestContext

/** Whether the customer may use a birthday offer today (`?action=check_birthday`). */
class BirthdayRequest : ApiRequest<OfferResponse>() {

    /**
     * Holds no fields, so every run sends the same call.
     */
    override fun run(context: RequestContext): OfferResponse = context.call(context.api.checkBirthday())
}
