/*
 * Sends the device push token to the server. A background task picks the saved token or fetches a
 * new one, then a main-thread task wraps it in a save request for the controller. The refreshing
 * flag drops a send while another is outstanding, and the token is saved locally only when the
 * server reports success.
 */
package com.norneno.domain.offers

import app.network.responses.SaveResponse
import app.storage.SettingsPrefs
import com.norneno.domain.api.SaveRequest
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.network.request.DataRequest
import com.norneno.presentation.utils.AppExecutors

/**
 * Resolves the push token on a background thread and sends it to the server.
 */
class SettingsSyncer(
    private val controller: NorneNoController,
    private val executors: AppExecutors
) {
    private var refreshing: Boolean = false

    /** Kicks off the push-token flow. A send already in progress is not repeated. */
    fun refresh() {
        resolveInBackground(SettingsPrefs.getSavedPushToken())
    }

    private fun resolveInBackground(current: String?) {
        executors.background().execute {
            // A fresh token is fetched when none is saved (null or empty) or the prefs flag a
            // refresh; otherwise the saved token is sent again.
            val newToken: String? = if (current.isNullOrEmpty() || SettingsPrefs.isPushTokenRefreshNeeded()) {
                PushTokenProvider().getPushToken()
            } else {
                current
            }
            executors.mainThread().execute {
                if (!refreshing) {
                    refreshing = true
                    val request = SaveRequest(newToken)
                    val dataRequest = DataRequest<SaveResponse>()
                    dataRequest.onError {
                        ErrorLogger.log(it)
                        refreshing = false
                    }
                    dataRequest.onSuccess {
                        if (it.isSuccess) {
                            SettingsPrefs.setSavedPushToken(newToken)
                        }
                        refreshing = false
                    }
                    controller.execute(request, dataRequest)
                }
            }
        }
    }
}
