package com.norneno.data.ws.services

import app.network.responses.ClientInfoResponse
import app.network.responses.CountryRepository
import app.network.responses.SettingsResultEvent
import app.storage.UserPrefs
import com.norneno.domain.command.ClientInfoCommand
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.network.request.DataRequest
import com.norneno.domain.offers.SettingsSyncer
import com.norneno.domain.request.LocationsRequest
import com.norneno.domain.request.SettingsRequest
import com.norneno.presentation.utils.AppExecutors

/**
 * Background refreshes that need no screen: each runs silently through the controller, so a
 * failure is only logged and the stored data stays as it was.
 */
class ApiService(private val apiClient: NorneNoController, appExecutors: AppExecutors) {

    /**
     * One syncer for the service's lifetime, so every updatePushToken call goes through the same
     * instance.
     */
    private val settingsSyncer = SettingsSyncer(apiClient, appExecutors)

    /**
     * Reloads the locations, which refreshes the saved country, city and district (and flags a
     * saved location the server no longer has).
     */
    fun updateLocations() {
        apiClient.execute(LocationsRequest(), silentRequest<CountryRepository>())
    }

    /** Reloads the chain's settings for the saved location. */
    fun updateSettings() {
        apiClient.execute(SettingsRequest(false), silentRequest<SettingsResultEvent>())
    }

    /** Reloads the signed-in customer's data (bonus balance, name); nothing without a phone. */
    fun updateClient() {
        // No saved phone means no customer to ask about, so no request is built at all.
        if (!UserPrefs.hasPhone()) return
        apiClient.execute(ClientInfoCommand(), silentRequest<ClientInfoResponse>())
    }

    /** Sends the device's push token to the server when it is new or changed. */
    fun updatePushToken() {
        settingsSyncer.refresh()
    }

    /**
     * A new DataRequest for each call, so answers of different refreshes never share one request
     * object.
     */
    private fun <T> silentRequest() = DataRequest<T>().apply { setSilent(true) }
}
