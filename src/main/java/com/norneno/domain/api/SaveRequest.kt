/*
 * Sends the push token through the request context's api and returns the server's parsed answer.
 */
package com.norneno.domain.api

import app.network.responses.SaveResponse
import com.norneno.domain.request.ApiRequest
import com.norneno.domain.request.RequestContext

/** Registers the device's push token (`firm/application/?action=registration`); none sends "". */
class SaveRequest(private val token: String?) : ApiRequest<SaveResponse>() {

    /**
     * The context executes the built call and yields its result.
     */
    override fun run(context: RequestContext): SaveResponse = context.call(context.api.register(token.orEmpty()))
}
