package app.analytics.events

import android.util.Log

/**
 * Menu, basket and modifier events. Each event is written to the device log; no analytics service
 * is attached.
 */
object Analytics {

    private const val TAG = "Analytics"

    /**
     * A null currency is logged as "null". Price appears as Kotlin prints the Double.
     */
    fun trackAddItem(price: Double, currency: String?) = log("add_item price=$price currency=$currency")

    fun trackRemoveItem() = log("remove_item")

    fun trackHideAll() = log("hide_all")

    fun trackFavorite(price: Double) = log("favorite price=$price")

    fun trackUnfavorite() = log("unfavorite")

    fun trackModifierAdded() = log("modifier_added")

    fun trackModifierRemoved() = log("modifier_removed")

    fun onImageOpened() = log("image_opened")

    private fun log(event: String) {
        Log.d(TAG, event)
    }
}
