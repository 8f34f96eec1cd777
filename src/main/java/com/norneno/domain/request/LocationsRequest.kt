package com.norneno.domain.request

import app.network.responses.CountryRepository
import com.norneno.domain.offers.LocationSelector

/**
 * The countries with their cities and districts (`firm/locations/`). The answer is kept, and
 * the saved location is taken again from it, so the session holds the server's current data; a
 * saved location the server no longer has raises SettingsPrefs.hasOldLocations.
 */
class LocationsRequest : ApiRequest<CountryRepository>() {

    override val cacheKey: String get() = CACHE_KEY

    override val resultClass: Class<CountryRepository> get() = CountryRepository::class.java

    override fun run(context: RequestContext): CountryRepository =
        context.call(context.api.getLocations(context.timestamp))

    /**
     * store also runs for the kept copy, so the saved location is checked against it too; without
     * countries the saved location is left as it is.
     */
    override fun store(result: CountryRepository) {
        if (result.countries != null) {
            LocationSelector(result).restoreSavedLocation()
        }
    }

    companion object {
        const val CACHE_KEY = "locations"
    }
}
