package app

import app.basket.BasketFragment
import app.network.NetworkClient
import app.storage.AppSession
import app.storage.SettingsPrefs
import com.google.gson.JsonObject
import com.norneno.data.dto.cart.CartItem
import com.norneno.data.dto.locations.Country
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.domain.App
import org.robolectric.RuntimeEnvironment
import stubs.server.ReplacementServer

/** Inputs of the rule tests, made as the app makes them: JSON read with the app's Gson, and the running App's graph. */
object RuleInputs {
    /**
     * Read once and shared. settings() edits a deep copy, so changes do not carry over to later
     * tests.
     */
    val catalogue: JsonObject by lazy { ReplacementServer.defaultCatalogue() }

    /**
     * Uses the app's own Gson, so JSON maps to fields as the app reads them. With reified T,
     * parse<DeliveryInfo>(...) needs no class argument.
     */
    inline fun <reified T> parse(json: String): T = NetworkClient.gson.fromJson(json, T::class.java)

    fun item(json: String): CartItem = parse(json)

    /** A basket screen injected from the App's graph: the basket, offer manager and checker the screens use. */
    fun graph(): BasketFragment = BasketFragment().also { (RuntimeEnvironment.getApplication() as App).component.inject(it) }

    /** The catalogue's city and district, stored as LocationView stores the user's choice. */
    fun choose(cityId: Int, districtId: Int) {
        val countries = NetworkClient.gson.fromJson(catalogue.getAsJsonArray("countries"), Array<Country>::class.java)
        // Throws if the catalogue has no city with this id.
        val city = countries.flatMap { it.cityList }.first { it.id == cityId }
        // The stored country is the one whose list holds this city.
        AppSession.country = countries.first { city in it.cityList }
        AppSession.city = city
        AppSession.district = city.districts.first { it.id == districtId }
    }

    /** The catalogue's regional settings, with [change] made to their JSON, stored as the settings load stores them. */
    fun settings(change: JsonObject.() -> Unit = {}) {
        // The deep copy keeps the shared catalogue unchanged.
        val json = catalogue.at("settings", "regional_settings").deepCopy().apply(change)
        SettingsPrefs.setRegionalSettings(NetworkClient.gson.fromJson(json, RegionalSettings::class.java))
    }

    /**
     * Every key on the path must name an object; the result is the last one, so a change made to
     * it lands in the copy.
     */
    fun JsonObject.at(vararg path: String): JsonObject = path.fold(this) { o, key -> o.getAsJsonObject(key) }

    fun forget() = Harness.reset()
}
