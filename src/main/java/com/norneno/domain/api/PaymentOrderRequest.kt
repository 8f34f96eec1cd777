package com.norneno.domain.api

import app.network.responses.PaymentOrderResponse
import com.google.gson.JsonObject
import com.norneno.domain.request.ApiRequest
import com.norneno.domain.request.RequestContext

/** Sends an order paid by card or Google Pay to the payment service (`payment/`). */
class PaymentOrderRequest(private val json: JsonObject) : ApiRequest<PaymentOrderResponse>() {

    /**
     * Like OrderRequest, the JSON is read at run time; only the endpoint differs.
     */
    override fun run(context: RequestContext): PaymentOrderResponse = context.call(context.api.sendWebOrder(json))
}
