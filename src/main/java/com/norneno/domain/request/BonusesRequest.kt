package com.norneno.domain.request

import app.network.responses.BonusesResponse

/**
 * The customer's bonus history (`client/?action=bonuses`). The first argument goes to limit, the
 * second to last_receive_id: a page is (page size, null), the details of one entry are
 * (type, number). Only the first page is kept.
 */
class BonusesRequest(private val limit: Int, private val lastReceiveId: String?) : ApiRequest<BonusesResponse>() {

    /**
     * Only the first page (lastReceiveId null) is kept, so further pages and entry details never
     * overwrite it.
     */
    override val cacheKey: String? get() = if (lastReceiveId == null) CACHE_KEY else null

    override val resultClass: Class<BonusesResponse> get() = BonusesResponse::class.java

    /**
     * A null lastReceiveId goes to the server as an empty string.
     */
    override fun run(context: RequestContext): BonusesResponse =
        context.call(context.api.getBonuses(limit, lastReceiveId.orEmpty(), context.timestamp))

    companion object {
        const val CACHE_KEY = "bonuses"
    }
}
