package com.norneno.domain.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.norneno.domain.request.ApiRequest
import com.norneno.domain.request.RequestContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The server side of the favourites: `client/favorite_items`.
 */
@Singleton
class LocationApi @Inject constructor() {

    /** The signed-in customer's favourite menu ids. */
    fun loadFavorites(): ApiRequest<List<Int>> = object : ApiRequest<List<Int>>() {
        // A missing list reads as no favourites rather than null.
        override fun run(context: RequestContext): List<Int> =
            context.call(context.api.getFavoriteItems()).items.orEmpty()
    }

    /** Replaces the customer's favourites on the server with these ids: `{"items": [ids]}`. */
    fun saveFavorites(ids: List<Int>): ApiRequest<Any> = object : ApiRequest<Any>() {
        // ids is read when the request runs, not when it is created. Example: [3, 7] sends
        // {"items":[3,7]}, and an empty list sends {"items":[]}.
        override fun run(context: RequestContext): Any {
            val body = JsonObject()
            body.add("items", JsonArray().apply { ids.forEach { add(it) } })
            return context.call(context.api.updateFavoriteItems(body))
        }
    }
}
