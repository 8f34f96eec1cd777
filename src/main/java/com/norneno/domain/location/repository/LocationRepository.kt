package com.norneno.domain.location.repository

/**
 * The customer's favourite foods (menu ids) in the current zone.
 */
interface LocationRepository {

    /** Ids of the favourite foods, in the order they were marked. */
    val favorites: List<Int>

    /**
     * Reads the stored favourites and, for a signed-in customer, fetches the server's list; the
     * listener is told when that list arrives.
     */
    fun load()

    /** Told when the favourites change without a call from the screen (a server list arrived). */
    fun setListener(listener: (() -> Unit)?)

    /** True when the food was a favourite and is not any more. */
    fun removeFavorite(menuId: Int): Boolean

    /** Marks or unmarks the food; true when it is a favourite afterwards. */
    fun toggleFavorite(foodId: Int): Boolean

    /** Forgets every favourite, on this device and in memory. */
    fun clear()
}
