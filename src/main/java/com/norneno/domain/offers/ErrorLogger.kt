package com.norneno.domain.offers

import android.util.Log

/**
 * Records non-fatal errors and diagnostic messages in the device log. Nothing is rethrown, so
 * callers can log from catch blocks and carry on.
 */
object ErrorLogger {

    private const val TAG = "ErrorLogger"

    fun log(e: Throwable) {
        // A throwable without a message is logged under its class name.
        Log.e(TAG, e.message ?: e.javaClass.name, e)
    }

    fun logMessage(message: String) {
        Log.w(TAG, message)
    }
}
