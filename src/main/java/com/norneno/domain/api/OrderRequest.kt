/*
 * Wraps a finished order body for the request executor; nothing here changes the JSON.
 */
package com.norneno.domain.api

import app.network.responses.OrderResponse
import com.google.gson.JsonObject
import com.norneno.domain.request.ApiRequest
import com.norneno.domain.request.RequestContext

/** Sends the order built by OrderRequestBuilder (`firm/order/`). */
class OrderRequest(private val json: JsonObject) : ApiRequest<OrderResponse>() {

    /**
     * The body is kept by reference, so edits made to it before run are sent too.
     */
    override fun run(context: RequestContext): OrderResponse = context.call(context.api.sendOrder(json))
}
