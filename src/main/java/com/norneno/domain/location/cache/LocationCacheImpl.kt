package com.norneno.domain.location.cache

import com.norneno.domain.request.LocationsRequest
import com.norneno.domain.request.RequestExecutor

/**
 * The locations answer as the executor keeps it under [LocationsRequest.CACHE_KEY].
 */
class LocationCacheImpl(private val executor: RequestExecutor) : CartCalculator {

    override fun clear() {
        // The key must match the one LocationsRequest stores under, or the answer stays kept.
        executor.removeCached(LocationsRequest.CACHE_KEY)
    }
}
