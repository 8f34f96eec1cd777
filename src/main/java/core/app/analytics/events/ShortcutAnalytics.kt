package core.app.analytics.events

import android.util.Log

/**
 * Launches through a home-screen shortcut. Each event is written to the device log.
 */
object ShortcutAnalytics {

    private const val TAG = "ShortcutAnalytics"

    fun logShortcut(name: String) {
        // Debug level only; this object sends the event nowhere else.
        Log.d(TAG, "shortcut $name")
    }
}
