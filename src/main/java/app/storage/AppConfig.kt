package app.storage

import app.pickup.preorder.SelectedPickupAddress
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.delivery.DeliveryInfo
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.data.dto.locations.District
import java.util.Currency
import java.util.Locale

/**
 * The app's configuration: the zone and point id set in the developer settings, the money format
 * of the zone's country, and the chosen location read through [AppSession], which holds that
 * state.
 */
object AppConfig : BasePrefs() {

    /** Zone used until a country or the developer settings choose another. */
    const val DEFAULT_ZONE = "kz"

    private const val KEY_POINT_ID = "point_id"

    /**
     * A preferences file of its own, apart from AppSession's.
     */
    override fun prefName(): String = "app_config"

    // Location ------------------------------------------------------------------------------------

    val country: Country? get() = AppSession.country
    val city: City? get() = AppSession.city
    val district: District? get() = AppSession.district
    val deliveryInfo: DeliveryInfo? get() = AppSession.deliveryInfo

    val districtId: Int get() = AppSession.districtId
    val branchId: Int get() = AppSession.cityBranchId

    /**
     * Null while no city is chosen; the request headers then leave out X-Chain-Id.
     */
    fun chainId() = city?.chainId

    /**
     * Never empty, since an unset zone falls back to the default zone.
     */
    fun getZone(): String = AppSession.zone()

    /**
     * Stored in AppSession, whose clear() keeps the zone.
     */
    fun setZone(zone: String) = AppSession.setZone(zone)

    /** The application's point id on the server; 0 while none is set. */
    fun getPointId(): Int = getInt(KEY_POINT_ID, 0)

    /**
     * A value of zero or less leaves the X-Point-Id header out.
     */
    fun setPointId(pointId: Int) = putValue(KEY_POINT_ID, pointId)

    /**
     * Null when no city is chosen or the city has no list.
     */
    fun getPickupAddresses(): List<PickupAddress>? = city?.pickupAddresses

    /**
     * The address the order is picked up from: the one chosen on the pickup screen, else the
     * city's first one. Null when the city has none.
     */
    fun pickupAddress(): PickupAddress? =
        SelectedPickupAddress.selectedAddress ?: getPickupAddresses()?.firstOrNull()

    /**
     * True when a complete location was chosen and its settings were loaded before, so a start can
     * refresh the data in the background and open the main screen without asking again.
     */
    fun isUpdateRequired(): Boolean = AppSession.isDataLoaded() && AppSession.isComplete()

    /** Shortest delivery time of the district, in minutes. */
    val minTime: Int get() = deliveryInfo?.timeDelivery ?: 0

    /** Longest delivery time: the usual time plus the extra time of busy periods, in minutes. */
    val maxTime: Int get() = minTime + (deliveryInfo?.extraTimeDelivery ?: 0)

    // Money ---------------------------------------------------------------------------------------

    /**
     * The currency of the zone's country (kz gives KZT). A zone that is not a country code falls
     * back to the default zone's currency.
     */
    private val currency: Currency
        get() = currencyOf(getZone()) ?: currencyOf(DEFAULT_ZONE)!!

    /**
     * Null both when the code is not a known country (the exception) and when the country has no
     * currency.
     */
    private fun currencyOf(zone: String): Currency? = try {
        // Uppercased under Locale.US, so a device language such as Turkish does not change letters
        // like "i".
        Currency.getInstance(Locale("", zone.uppercase(Locale.US)))
    } catch (e: IllegalArgumentException) {
        null
    }

    /**
     * An ISO 4217 code, e.g. "KZT" for zone kz.
     */
    fun getCurrencyCode(): String = currency.currencyCode

    /** The symbol as written in the app's language for that country, e.g. "₸". */
    val currencySymbol: String
        get() = currency.getSymbol(Locale("ru", getZone().uppercase(Locale.US)))

    /** Decimal places prices are shown with. */
    val decimalPlaces: Int
        get() = currency.defaultFractionDigits.coerceAtLeast(0)

    /** Decimal places bonus amounts are rounded to. */
    val roundingPlaces: Int
        get() = decimalPlaces

    /** Unit written after plain amounts. */
    val unitName: String
        get() = currencySymbol

    /** "p" is replaced by the number and "c" by the currency symbol. */
    val priceTemplate: String
        get() = "p c"
}
