package app.storage

import com.norneno.data.dto.delivery.DeliveryInfo
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.data.dto.locations.District

/**
 * The chosen location: zone (the server subdomain), country, city, district and the district's
 * delivery terms. Every value is persisted, so the choice survives a restart. [AppConfig] reads
 * the same state under its own names.
 */
object AppSession : BasePrefs() {

    private const val KEY_ZONE = "zone"
    private const val KEY_COUNTRY = "country"
    private const val KEY_CITY = "city"
    private const val KEY_DISTRICT = "district"
    private const val KEY_DELIVERY_INFO = "delivery_info"
    private const val KEY_LOCATION_SAVED = "location_saved"
    private const val KEY_DATA_LOADED = "data_loaded"

    /**
     * Objects decoded from storage are kept here; a key present in the map means "loaded", so a
     * stored null is not read again on every access.
     */
    private val cache = mutableMapOf<String, Any?>()

    override fun prefName(): String = "app_session"

    var country: Country?
        get() = cached(KEY_COUNTRY, Country::class.java)
        set(value) {
            store(KEY_COUNTRY, value)
            // The country decides which regional server answers, so its zone becomes the
            // subdomain. A country without a zone keeps the current one.
            value?.zone?.takeIf { it.isNotEmpty() }?.let { setZone(it) }
        }

    var city: City?
        get() = cached(KEY_CITY, City::class.java)
        set(value) = store(KEY_CITY, value)

    /**
     * Choosing a district also takes its delivery terms. The first district ever stored raises
     * the "location saved" notice, which LocationActivity shows once and then clears.
     */
    var district: District?
        get() = cached(KEY_DISTRICT, District::class.java)
        set(value) {
            // This is checked before storing, because after the store the key always exists.
            // Storing null removes the key, so a later choice counts as the first again.
            val firstChoice = value != null && !contains(KEY_DISTRICT)
            store(KEY_DISTRICT, value)
            // A null district clears the delivery terms too.
            deliveryInfo = value?.deliveryInfo
            if (firstChoice) {
                putValue(KEY_LOCATION_SAVED, true)
            }
        }

    var deliveryInfo: DeliveryInfo?
        get() = cached(KEY_DELIVERY_INFO, DeliveryInfo::class.java)
        set(value) = store(KEY_DELIVERY_INFO, value)

    /** Branch id of the chosen city, 0 when none is chosen. */
    val cityBranchId: Int
        get() = city?.branchId ?: 0

    /** Id of the chosen district, 0 when none is chosen. */
    val districtId: Int
        get() = district?.id ?: 0

    /**
     * An empty stored zone counts as unset.
     */
    fun zone(): String = getString(KEY_ZONE, null)?.takeIf { it.isNotEmpty() } ?: AppConfig.DEFAULT_ZONE

    fun setZone(zone: String) {
        putString(KEY_ZONE, zone)
    }

    /**
     * The subdomain of the server address: the chosen country's, else the zone. The flag only
     * picks the logging client in NetworkClient and does not change the subdomain.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getSubdomain(withLogging: Boolean = false): String =
        country?.subdomain?.takeIf { it.isNotEmpty() } ?: zone()

    /**
     * Set only when a district is stored while none is stored yet.
     */
    fun isLocationSaved(): Boolean = getBoolean(KEY_LOCATION_SAVED, false)

    fun clearLocationSaved() {
        putValue(KEY_LOCATION_SAVED, false)
    }

    /**
     * True once the settings of the chosen location were loaded; cleared when the session has to
     * be chosen again.
     */
    fun isDataLoaded(): Boolean = getBoolean(KEY_DATA_LOADED, false)

    fun setDataLoaded(loaded: Boolean) {
        putValue(KEY_DATA_LOADED, loaded)
    }

    /** True when country, city, district and delivery terms are all known. */
    fun isComplete(): Boolean = country != null && city != null && district != null && deliveryInfo != null

    /**
     * Forgets the chosen location and its flags; the zone stays, since it names the server the
     * next choice is loaded from.
     */
    @Synchronized
    override fun clear() {
        // Read before super.clear() wipes it, then written back.
        val zone = getString(KEY_ZONE, null)
        super.clear()
        // Without this, the getters would keep returning the forgotten objects from memory.
        cache.clear()
        zone?.let { setZone(it) }
    }

    /**
     * Synchronized together with store and clear, so a read cannot fill the cache with an object
     * that is being replaced or cleared at the same moment.
     */
    @Synchronized
    private fun <T> cached(key: String, cls: Class<T>): T? {
        if (!cache.containsKey(key)) {
            cache[key] = getObject(key, cls)
        }
        @Suppress("UNCHECKED_CAST")
        return cache[key] as T?
    }

    @Synchronized
    private fun store(key: String, value: Any?) {
        // The cache is updated first, so reads see the new value at once. Null removes the key,
        // which also makes contains() false for it.
        cache[key] = value
        if (value == null) remove(key) else putString(key, serialize(value))
    }
}
