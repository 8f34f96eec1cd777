package com.norneno.domain.location.repository

import android.content.Context
import app.network.NetworkClient
import app.storage.AppSession
import app.storage.UserPrefs
import com.google.gson.reflect.TypeToken
import com.norneno.domain.api.LocationApi
import com.norneno.domain.network.request.DataRequest
import com.norneno.domain.offers.ErrorLogger
import com.norneno.domain.request.RequestExecutor

/**
 * Favourites kept per zone in SharedPreferences. A signed-in customer's list lives on the server
 * too: it is fetched by [load] (the server's list wins) and sent after every change.
 */
class LocationRepositoryImpl(
    context: Context,
    private val executor: RequestExecutor,
    private val locationApi: LocationApi
) : LocationRepository {

    private val prefs = context.applicationContext.getSharedPreferences("favorites", Context.MODE_PRIVATE)
    /**
     * Every access to items and zone holds the lock on items; the listener and the server send run
     * after that lock is released.
     */
    private val items = mutableListOf<Int>()
    /** The zone the list in memory belongs to; null until it was read. */
    private var zone: String? = null
    private var listener: (() -> Unit)? = null

    override val favorites: List<Int>
        get() = synchronized(items) {
            readIfNeeded()
            items.toList()
        }

    override fun load() {
        synchronized(items) {
            // Setting zone to null forces readIfNeeded to read the stored list again, even when
            // the zone is unchanged.
            zone = null
            readIfNeeded()
        }
        if (!UserPrefs.hasPhone()) return
        val request = DataRequest<List<Int>>()
        request.setSilent(true)
        request.onSuccess { ids ->
            synchronized(items) {
                items.clear()
                // distinct() drops repeated ids from the server's list before it replaces the
                // local one, so the server's list wins over local changes.
                items.addAll(ids.distinct())
                write()
            }
            listener?.invoke()
        }
        executor.submit(locationApi.loadFavorites(), request, false)
    }

    override fun setListener(listener: (() -> Unit)?) {
        this.listener = listener
    }

    override fun removeFavorite(menuId: Int): Boolean {
        val removed = synchronized(items) {
            readIfNeeded()
            items.remove(menuId).also { if (it) write() }
        }
        if (removed) send()
        return removed
    }

    override fun toggleFavorite(foodId: Int): Boolean {
        val favorite = synchronized(items) {
            readIfNeeded()
            // For example, with [3, 7], toggling 7 gives [3] and false, and toggling 9 gives [3,
            // 7, 9] and true.
            val nowFavorite = if (items.remove(foodId)) false else items.add(foodId)
            write()
            nowFavorite
        }
        send()
        return favorite
    }

    override fun clear() {
        synchronized(items) {
            items.clear()
            zone = null
            // This wipes the stored lists of every zone, not only the current one.
            prefs.edit().clear().apply()
        }
    }

    /** Re-reads the list when the zone changed since it was read. */
    private fun readIfNeeded() {
        val current = AppSession.zone()
        if (zone == current) return
        zone = current
        items.clear()
        // A zone with no stored entry starts with an empty list; unreadable JSON is only logged.
        val json = prefs.getString(keyOf(current), null) ?: return
        try {
            val type = object : TypeToken<List<Int>>() {}.type
            NetworkClient.gson.fromJson<List<Int>>(json, type)?.let { items.addAll(it) }
        } catch (e: RuntimeException) {
            ErrorLogger.log(e)
        }
    }

    private fun write() {
        // Nothing is written until a zone has been read, because the key depends on that zone.
        val current = zone ?: return
        prefs.edit().putString(keyOf(current), NetworkClient.gson.toJson(items)).apply()
    }

    /** A signed-in customer's changed list goes to the server; a failure is only logged. */
    private fun send() {
        if (!UserPrefs.hasPhone()) return
        val request = DataRequest<Any>()
        request.setSilent(true)
        // The whole current list is sent, not only the change.
        executor.submit(locationApi.saveFavorites(favorites), request, false)
    }

    private fun keyOf(zone: String) = "favorites_$zone"
}
