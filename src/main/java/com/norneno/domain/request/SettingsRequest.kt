package com.norneno.domain.request

import app.network.responses.SettingsResultEvent
import app.storage.AppSession
import app.storage.SettingsPrefs

/**
 * The chain's settings for the chosen location (`firm/application/?action=settings`): theme,
 * analytics and regional settings are stored in SettingsPrefs, and the session counts as loaded,
 * so the next start can go straight to the menu.
 *
 * @param needResetLocation the country changed: the server is asked for everything anew
 * (timestamp 0) instead of for changes since the kept answer.
 */
open class SettingsRequest(private val needResetLocation: Boolean) : ApiRequest<SettingsResultEvent>() {

    override val cacheKey: String get() = CACHE_KEY

    override val resultClass: Class<SettingsResultEvent> get() = SettingsResultEvent::class.java

    override fun run(context: RequestContext): SettingsResultEvent {
        // Overrides the executor's timestamp; 0 asks for everything, as forceUpdate does.
        val timestamp = if (needResetLocation) 0L else context.timestamp
        return context.call(context.api.getSettings(timestamp))
    }

    /**
     * Also runs for the kept copy, so settings shown from it already count as loaded.
     */
    override fun store(result: SettingsResultEvent) {
        SettingsPrefs.setThemeSettings(result.themeSettings)
        SettingsPrefs.setAnalyticsSettings(result.analyticsSettings)
        SettingsPrefs.setRegionalSettings(result.regionalSettings)
        // Marked loaded only after the three settings are written.
        AppSession.setDataLoaded(true)
    }

    companion object {
        const val CACHE_KEY = "settings"
    }
}
