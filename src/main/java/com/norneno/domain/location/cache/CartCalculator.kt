package com.norneno.domain.location.cache

/**
 * The kept answer of the locations call (countries, cities, districts). It is read through the
 * locations request's cache flag; the controller drops it when the server changes.
 */
interface CartCalculator {

    /**
     * Drops only the kept locations answer, so a later locations request with the cache flag finds
     * nothing kept.
     */
    fun clear()
}
