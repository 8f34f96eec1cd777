package com.norneno.domain.requests

import app.data.model.Deductions
import app.storage.AppSession
import com.norneno.domain.api.ApiClientImpl
import com.norneno.domain.cache.memory.cacheDeductions
import com.norneno.domain.request.ApiRequest
import com.norneno.domain.request.RequestContext

/**
 * The special offers (deductions) of the chosen district, which come with its menu
 * (`firm/branch/`). The answer is kept per district and in the memory cache the sales screen
 * shows at once.
 */
class DeductionsRequest : ApiRequest<Deductions>() {

    /**
     * The district prefix lets removeCached drop this together with the menu; the district id is
     * read when the key is taken, so each district keeps its own copy.
     */
    override val cacheKey: String
        get() = "${ApiClientImpl.DISTRICT_CACHE_PREFIX}deductions_${AppSession.districtId}"

    override val resultClass: Class<Deductions> get() = Deductions::class.java

    override fun run(context: RequestContext): Deductions {
        // Same endpoint as LoadMenuRequest, but only the offers are kept, under their own key.
        val branch = context.call(context.api.getBranches(context.timestamp, AppSession.districtId))
        return Deductions(branch.offers)
    }

    override fun store(result: Deductions) {
        // Also runs for the kept copy, so the memory cache is filled before the server answers.
        cacheDeductions(result)
    }
}
