package com.norneno.domain.command

import com.norneno.domain.request.SettingsRequest
import javax.inject.Inject

/**
 * The settings loaded anew after the zone or point id changed in the developer settings.
 */
class SettingsCommand @Inject constructor() : SettingsRequest(true)
