package com.norneno.domain.offers

import android.content.Context
import androidx.annotation.WorkerThread
import com.norneno.domain.App
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.iid.FirebaseInstanceId

/**
 * Gets the device's Firebase push token, and returns an empty string when Google Play services are
 * unavailable, when no token comes back, or when the call throws, in which case the error is
 * logged.
 */
class PushTokenProvider @JvmOverloads constructor(context: Context = App.getContext()) {

    private val context: Context = context

    private fun isGooglePlayAvailable(): Boolean {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0
    }

    /**
     * The annotation marks this as a call for a worker thread, never the main thread.
     */
    @WorkerThread
    fun getPushToken(): String {
        if (!isGooglePlayAvailable()) return ""
        return try {
            val id = FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", "FCM")
            id ?: ""
        } catch (e: Exception) {
            ErrorLogger.log(e)
            ""
        }
    }

}
