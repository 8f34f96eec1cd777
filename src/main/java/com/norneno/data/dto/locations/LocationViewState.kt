package com.norneno.data.dto.locations

/**
 * What the user changed on the location screen since it opened (COUNTY is the country).
 */
enum class LocationViewState {
    FIRST_START,
    /**
     * COUNTY is the spelling in use; every reference depends on it.
     */
    CHANGED_COUNTY,
    CHANGED_CITY,
    CHANGED_DISTRICT,
    CHANGED_NOTHING
}
