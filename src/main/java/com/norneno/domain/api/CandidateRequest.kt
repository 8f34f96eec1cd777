/*
 * Holds one candidate's data until the request executor runs it as an API request.
 */
package com.norneno.domain.api

import app.network.responses.ApiResult
import com.norneno.domain.model.CandidateData
import com.norneno.domain.request.ApiRequest
import com.norneno.domain.request.RequestContext

/** Sends a vacancy application with its photo (`firm/vacancies/?action=new_candidate`). */
internal class CandidateRequest(private val candidate: CandidateData) : ApiRequest<ApiResult>() {

    /**
     * The call itself is built by the candidate from the API handed in here.
     */
    override fun run(context: RequestContext): ApiResult = context.call(candidate.createCall(context.api))
}
