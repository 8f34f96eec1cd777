/*
 * Loads the district's about answer and keys its kept copy by district, so each district's answer
 * stays separate.
 */
package com.norneno.domain.command

import app.network.responses.AboutResult
import app.storage.AppSession
import com.norneno.domain.api.ApiClientImpl
import com.norneno.domain.request.ApiRequest
import com.norneno.domain.request.RequestContext
import javax.inject.Inject

/**
 * About the chain in the chosen district (`firm/about/`); the answer is kept per district.
 */
class GetAboutCommand @Inject constructor() : ApiRequest<AboutResult>() {

    /**
     * The key changes with the district: for district 7 it is the prefix followed by about_7.
     */
    override val cacheKey: String
        get() = "${ApiClientImpl.DISTRICT_CACHE_PREFIX}about_${AppSession.districtId}"

    override val resultClass: Class<AboutResult> get() = AboutResult::class.java

    /**
     * The key and the call both read AppSession.districtId when used, so a district must already
     * be chosen.
     */
    override fun run(context: RequestContext): AboutResult =
        context.call(context.api.getAbout(context.timestamp, AppSession.districtId))
}
