/*
 * Restores the saved country, city and district into AppSession from the ids stored there, using
 * the repository's country list. The chain finds the country by zone, then the city by branch id,
 * then the district by id. It stops at the first miss and sets SettingsPrefs.hasOldLocations,
 * leaving in place any values already assigned earlier in the chain.
 */
package com.norneno.domain.offers

import app.network.responses.CountryRepository
import app.storage.AppSession
import app.storage.SettingsPrefs
import com.norneno.data.dto.locations.City

class LocationSelector(private val repository: CountryRepository) {

    fun restoreSavedLocation() {
        val cityBranchId = AppSession.cityBranchId
        val savedDistrictId = AppSession.districtId
        // A zero or negative id on either side skips restoring entirely.
        if (cityBranchId > 0 && savedDistrictId > 0)
            selectLocation(cityBranchId, savedDistrictId)
    }

    /**
     * Selects the country of the current zone, then the city and district with the given ids.
     */
    private fun selectLocation(cityBranchId: Int, districtId: Int) {
        val zone = AppSession.zone()
        // The country list, and later the city and district lists, must be non-null or the !!
        // throws.
        for (country in repository.countries!!)
            if (zone == country.zone) {
                AppSession.country = country
                selectCityAndDistrict(country.cityList!!, cityBranchId, districtId)
                return
            }
        clearSelection()
    }

    private fun selectCityAndDistrict(cities: List<City>,
                                      cityBranchId: Int,
                                      districtId: Int) {
        val city = findCityByBranch(cities, cityBranchId)
        if (city != null) {
            AppSession.city = city
            selectDistrict(city, districtId)
        } else clearSelection()
    }

    private fun selectDistrict(city: City, districtId: Int) {
        for (district in city.districts!!)
            if (district.id == districtId) {
                AppSession.district = district
                return
            }
        clearSelection()
    }

    /**
     * Takes the first city with a matching branch id, so any later duplicates are ignored.
     */
    private fun findCityByBranch(cities: List<City>, cityBranchId: Int): City? =
        cities.firstOrNull { it.branchId == cityBranchId }

    private fun clearSelection() {
        SettingsPrefs.hasOldLocations = true
    }
}
