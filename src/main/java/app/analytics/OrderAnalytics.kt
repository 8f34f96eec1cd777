package app.analytics

import android.util.Log

/**
 * Checkout events: submits, retries, failures and the accepted order. Each event is written to
 * the device log.
 */
object OrderAnalytics {

    private const val TAG = "OrderAnalytics"

    fun trackOrderSubmit() = log("order_submit")

    fun trackCardPaymentSubmit() = log("card_payment_submit")

    fun trackGooglePaySubmit() = log("google_pay_submit")

    fun trackOrderRetry() = log("order_retry")

    fun trackOrderFailed() = log("order_failed")

    /**
     * A null currency is logged as "null", and price appears as Kotlin prints the Double.
     */
    fun trackOrderSuccess(price: Double, currency: String?) = log("order_success price=$price currency=$currency")

    private fun log(event: String) {
        Log.d(TAG, event)
    }
}
