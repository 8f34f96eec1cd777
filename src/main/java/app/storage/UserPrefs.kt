/*
 * Stores the current user, the current client and a phone number for each subdomain in the "user"
 * preferences, with an in-memory cache in front of each. The phone map is keyed by AppSession's
 * current subdomain, and getClient returns null unless that subdomain has a non-empty phone. The
 * setters update the cache and storage together, so later reads do not go back to storage.
 */
package app.storage

import com.norneno.data.dto.Client
import com.norneno.data.dto.User

/**
 * User and client information preferences
 */
object UserPrefs : BasePrefs() {
    
    private var userCache: User? = null
    private var clientCache: Client? = null
    private var phoneCache: MutableMap<String, String> = mutableMapOf()
    
    override fun prefName(): String = "user"
    
    fun setTimestamp(value: Long) = putValue("KEY_3", value)
    fun getTimestamp(): Long = getLong("KEY_3", 0L)
    
    fun setCurrentClient(client: Client?) {
        clientCache = client
        putString("KEY_5", serialize(client))
    }
    
    /**
     * A stored client is hidden whenever the current subdomain has no phone, so the balance
     * property reads 0.0 in that case.
     */
    fun getClient(): Client? {
        if (!hasPhone()) return null
        if (clientCache == null) {
            clientCache = getObject("KEY_5", Client::class.java)
        }
        return clientCache
    }
    
    fun setCurrentUser(user: User) {
        userCache = user
        putString("KEY_1", serialize(user))
    }
    
    fun getUser(): User {
        if (userCache == null) {
            // Falls back to an empty User, so the cache is never null after this line.
            userCache = getObject("KEY_1", User::class.java) ?: User()
        }
        return userCache!!
    }
    
    fun getPhone(): String? {
        val key = AppSession.getSubdomain()
        return getPhoneMap()[key]
    }
    
    fun setPhone(phone: String) {
        val key = AppSession.getSubdomain()
        // An empty subdomain is skipped, so no phone is stored under an empty key.
        if (key.isEmpty()) return
        getPhoneMap()[key] = phone
        putValue("KEY_4", getPhoneMap())
    }
    
    private fun getPhoneMap(): MutableMap<String, String> {
        // An empty cache counts as not loaded, so while storage holds no phones the map is read
        // again on every call.
        if (phoneCache.isEmpty()) {
            phoneCache = getMap("KEY_4")
        }
        return phoneCache
    }
    
    fun hasPhone(): Boolean {
        val phone = getPhone()
        return phone != null && phone.isNotEmpty()
    }
    
    val balance: Double
        get() = getClient()?.balance ?: 0.0
    
    fun clearPhone() {
        val user = getUser()
        user.phone = null
        setCurrentUser(user)
    }
    
    /**
     * The per-subdomain map under KEY_4 is re-read from storage and restored after the wipe, so it
     * survives a clear. The cached client is dropped; the cached user is cleared in place and not
     * re-persisted.
     */
    override fun clear() {
        val phones = getMap("KEY_4")
        super.clear()
        clientCache = null
        putValue("KEY_4", phones)
        getUser().clear()
    }
}
