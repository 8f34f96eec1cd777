package com.norneno.domain.storage.source

/**
 * Keeps the last answer of each cacheable server call, as JSON, with the time it was stored.
 */
interface DataSource {

    /** The stored answer under this key, or null. */
    fun read(key: String): CachedData?

    fun write(key: String, json: String, timestamp: Long)

    /** Removes every stored answer whose key starts with the prefix. */
    fun removeAll(prefix: String)

    /**
     * Removes every stored answer, whatever its key.
     */
    fun clear()

    /**
     * @property timestamp when the answer was stored, in seconds since the epoch; sent back to the
     * server so it can tell whether anything changed since.
     */
    class CachedData(val json: String, val timestamp: Long)
}
