package com.norneno.data.dto.settings

/**
 * Analytics services of the chain (SettingsResultEvent.analytics_settings).
 */
class AnalyticsSettings {
    /** Facebook app events; see FBSettingsSerializer for its forms. */
    var facebook: FBSettings? = null
}
