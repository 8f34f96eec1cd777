package com.norneno.domain.command

import app.network.responses.ClientInfoResponse
import app.storage.UserPrefs
import com.norneno.domain.request.ApiRequest
import com.norneno.domain.request.RequestContext
import javax.inject.Inject

/**
 * The signed-in customer's data, with the bonus balance (`client/?action=info`). The client is
 * stored in UserPrefs, where the basket and the side menu read it.
 */
class ClientInfoCommand @Inject constructor() : ApiRequest<ClientInfoResponse>() {

    override fun run(context: RequestContext): ClientInfoResponse =
        context.call(context.api.getClientInfo(context.timestamp))

    override fun store(result: ClientInfoResponse) {
        // An answer without a client leaves the stored client as it was; it never clears the
        // stored client.
        result.client?.let { UserPrefs.setCurrentClient(it) }
    }
}
