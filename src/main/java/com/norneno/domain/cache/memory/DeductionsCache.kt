package com.norneno.domain.cache.memory

import app.data.model.Deductions

/**
 * The last special offers (deductions) loaded from the server, kept in memory for this process so
 * the sales screen can show them at once while it loads them again.
 */
@Volatile
private var cachedDeductions: Deductions? = null

/**
 * Null until a load has stored a result, and again after the cache is cleared.
 */
fun getCachedDeductions(): Deductions? = cachedDeductions

/**
 * Stores the latest loaded deductions; null clears the cache.
 */
fun cacheDeductions(deductions: Deductions?) {
    // The field is volatile, so a store from a loading thread is seen by the next read on another
    // thread; with no lock, the last store wins.
    cachedDeductions = deductions
}
