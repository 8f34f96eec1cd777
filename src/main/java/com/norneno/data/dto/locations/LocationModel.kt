package com.norneno.data.dto.locations

/**
 * One row of a location list (a country, city or district): the id handed back when it is
 * picked, and the name shown.
 */
data class LocationModel(
    val modelId: String?,
    val name: String?
)
