package com.norneno.domain.controller

import com.norneno.domain.model.CandidateData
import com.norneno.domain.network.request.DataRequest
import com.norneno.domain.request.ApiRequest

/**
 * The screens' way to the server: it runs requests and commands and follows the screens'
 * lifecycle, and it resets what the app keeps when the location or the server changes.
 */
interface NorneNoController {

    /**
     * Runs the command; its answer or error reaches the request on the main thread. With cache, a
     * kept answer of the command is delivered at once (see DataRequest.forceUpdate).
     */
    fun execute(command: ApiRequest<*>, request: DataRequest<*>, cache: Boolean = false)

    /** Sends a vacancy application with its photo. */
    fun execute(candidate: CandidateData, request: DataRequest<*>, cache: Boolean = false)

    /**
     * Leaves the current session before the location is chosen again: running requests stop,
     * the data kept for the location is dropped, and the next start asks for the location instead
     * of going straight to the menu.
     */
    fun leaveSession()

    /** A screen stopped: the requests of activities that are no longer started are cancelled. */
    fun stop()

    /** An activity is destroyed: the requests of finishing or destroyed activities are dropped. */
    fun release()

    /**
     * Cancels everything and drops every kept answer, so the next calls go to the (possibly new)
     * server. With full, the chosen location and the favourites are forgotten too.
     */
    fun reset(full: Boolean = true)

    /**
     * Drops the kept answers of the current district (menu, offers, about); with withMenu the
     * stored menu too, so a new district never shows the old district's menu.
     */
    fun clearCache(withMenu: Boolean = true)

    /** Empties the basket after the server refused its contents. */
    fun clearBasket()
}
