package com.norneno.data.dto.settings

/**
 * Facebook app events: on or off, and the Facebook app id. Parsed by FBSettingsSerializer.
 */
class FBSettings(
    val enabled: Boolean = false,
    val appId: String? = null
)
