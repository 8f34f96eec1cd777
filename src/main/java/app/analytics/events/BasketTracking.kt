package app.analytics.events

import android.util.Log

/**
 * Basket dialog events (clear basket, order conditions). Each event is written to the device log.
 */
object BasketTracking {

    private const val TAG = "BasketTracking"

    fun onClearDialogShown() = log("clear_dialog_shown")

    fun onClearConfirmed() = log("clear_confirmed")

    fun onCancelClear() = log("clear_cancelled")

    fun onOrderDialogShown() = log("order_dialog_shown")

    fun onOrderDialogDismiss() = log("order_dialog_dismissed")

    fun onOrderGoToMenu() = log("order_go_to_menu")

    /**
     * All events share one tag, so filtering the device log by BasketTracking shows only these.
     */
    private fun log(event: String) {
        Log.d(TAG, event)
    }
}
