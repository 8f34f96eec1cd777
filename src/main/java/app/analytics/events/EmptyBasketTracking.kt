package app.analytics.events

import android.util.Log

/**
 * Taps on the empty-basket picture. Each event is written to the device log.
 */
object EmptyBasketTracking {

    private const val TAG = "EmptyBasketTracking"

    /**
     * Logged under its own tag, apart from the basket dialog events.
     */
    fun onClick() {
        Log.d(TAG, "empty_basket_click")
    }
}
