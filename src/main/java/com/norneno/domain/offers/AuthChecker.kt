package com.norneno.domain.offers

import app.storage.SettingsPrefs
import com.norneno.data.dto.settings.isEnable
import com.norneno.data.dto.settings.isOnlyWork

/**
 * Whether the shop takes orders now, read from the working hours of the chosen district and
 * pickup points and from the pre-order settings. Nothing is cached: every call reads the current
 * session and settings.
 */
object AuthChecker {

    /**
     * True while an order can be placed at all: delivery or pickup is open, or a pre-order is
     * allowed outside working hours. When false the menu shows the shop-closed message.
     */
    fun canOrderNow(): Boolean = isDeliveryOpen() || isPickupOpen() || isPreOrderOpenAtAll()

    /**
     * True when pre-orders are enabled and not limited to working hours, so an order can be taken
     * for later while delivery or pickup is closed now.
     */
    fun isPreOrderOpenAtAll(): Boolean {
        // Without regional settings, this passes null on to both checks.
        val preOrderSettings = SettingsPrefs.getRegionalSettings()?.preOrderSettings
        // Pre-orders limited to working hours count as closed here, so they never open the shop on
        // their own.
        return isEnable(preOrderSettings) && !isOnlyWork(preOrderSettings)
    }

    /**
     * One open pickup point is enough.
     */
    fun isPickupOpen(): Boolean = DeliveryConditions.isPickupOpen()

    /**
     * Delivery follows the chosen district's hours, or those of the district it redirects to.
     */
    fun isDeliveryOpen(): Boolean = DeliveryConditions.isDistrictOpenAt()
}
