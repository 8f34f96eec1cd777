package com.norneno.domain.api

import android.content.Context
import app.network.NetworkClient
import app.storage.AppSession
import com.norneno.domain.Basket
import com.norneno.domain.cache.memory.cacheDeductions
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.location.cache.CartCalculator
import com.norneno.domain.location.repository.LocationRepository
import com.norneno.domain.model.CandidateData
import com.norneno.domain.network.request.DataRequest
import com.norneno.domain.request.ApiRequest
import com.norneno.domain.request.RequestExecutor
import com.norneno.domain.storage.menu.MenuStorage

/**
 * The app's [NorneNoController]. Requests run on the shared [RequestExecutor]; the location cache
 * and the favourites are dropped with the rest when the server or the location changes.
 */
class ApiClientImpl(
    @Suppress("UNUSED_PARAMETER") context: Context,
    private val basket: Basket,
    private val executor: RequestExecutor,
    private val locationRepository: LocationRepository,
    private val locationCache: CartCalculator
) : NorneNoController {

    override fun execute(command: ApiRequest<*>, request: DataRequest<*>, cache: Boolean) {
        executor.submit(command, request, cache)
    }

    override fun execute(candidate: CandidateData, request: DataRequest<*>, cache: Boolean) {
        // Always submitted with the cache flag off, whatever the caller passes.
        executor.submit(CandidateRequest(candidate), request, false)
    }

    override fun leaveSession() {
        executor.cancelEverything()
        // With true, the menu goes as well as the district answers.
        clearCache(true)
        AppSession.setDataLoaded(false)
    }

    override fun stop() {
        executor.cancelStopped()
    }

    override fun release() {
        executor.cancelReleased()
    }

    /**
     * Drops every kept answer, while clearCache drops only the district ones. Full also clears the
     * session and the saved location.
     */
    override fun reset(full: Boolean) {
        executor.cancelEverything()
        executor.clearCache()
        locationCache.clear()
        MenuStorage.clear()
        cacheDeductions(null)
        // The server address depends on the zone, which may have changed.
        NetworkClient.clearCache()
        if (full) {
            AppSession.clear()
            locationRepository.clear()
        }
    }

    override fun clearCache(withMenu: Boolean) {
        // Only keys starting with the prefix go; other kept answers stay.
        executor.removeCached(DISTRICT_CACHE_PREFIX)
        cacheDeductions(null)
        if (withMenu) MenuStorage.clear()
    }

    override fun clearBasket() {
        // clear() keeps the entered promo codes and the bonus amount.
        basket.clear()
    }

    companion object {
        /** Kept answers that belong to one district start with this. */
        const val DISTRICT_CACHE_PREFIX = "district_"
    }
}
