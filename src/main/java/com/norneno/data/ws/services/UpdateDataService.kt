package com.norneno.data.ws.services

import javax.inject.Inject

/**
 * Refreshes the stored data when the app starts with a location already chosen, while the main
 * screen opens at once with what is stored.
 */
class UpdateDataService @Inject constructor(private val services: ApiService) {

    /**
     * updateClient sends nothing when no phone is saved, so a signed-out start makes three
     * requests.
     */
    fun update() {
        services.updateLocations()
        services.updateSettings()
        services.updateClient()
        services.updatePushToken()
    }
}
