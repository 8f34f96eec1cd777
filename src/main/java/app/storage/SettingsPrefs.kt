package app.storage

import app.ui.helpers.StringResources
import com.norneno.data.dto.ActivityField
import com.norneno.data.dto.PickupMode
import com.norneno.data.dto.bonuses.BonusesSettings
import com.norneno.data.dto.settings.AnalyticsSettings
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.dto.settings.ThemeSettings

/**
 * Settings, theme, and analytics preferences
 */
object SettingsPrefs : BasePrefs() {
    
    /**
     * Caches hold the last value read or written, so repeat reads skip storage. A null cache means
     * "not loaded yet", so a stored null is re-read from storage on every call.
     */
    private var key18Cache: String? = null
    private var themeSettingsCache: ThemeSettings? = null
    private var analyticsSettingsCache: AnalyticsSettings? = null
    private var regionalSettingsCache: RegionalSettings? = null
    
    override fun prefName(): String = "settings_pref"
    
    fun setKey20(value: String?) = putString("KEY_20", value)
    fun getKey20(): String? = getString("KEY_20", null)
    
    fun setKey17(value: Int) = putValue("KEY_17", value)
    fun getKey17(): Int = getInt("KEY_17", 0)
    
    fun setFlag6(enabled: Boolean) = putValue("KEY_6", enabled)
    fun isFlag6(): Boolean = getBoolean("KEY_6", false)
    
    fun setKey8(value: Int) = putValue("KEY_8", value)
    fun getKey8(): Int = getInt("KEY_8", 0)
    
    fun setFlag7(enabled: Boolean = false) = putValue("KEY_7", enabled)
    /**
     * Unlike the other flags this one defaults to true when unset, and the setter's default
     * argument writes false.
     */
    fun isFlag7(): Boolean = getBoolean("KEY_7", true)
    
    fun setKey18(value: String?) {
        putString("KEY_18", value)
        key18Cache = value
    }
    fun getKey18(): String? {
        if (key18Cache == null) {
            key18Cache = getString("KEY_18", null)
        }
        return key18Cache
    }
    
    fun setThemeSettings(settings: ThemeSettings?) {
        themeSettingsCache = settings
        putString("KEY_1", serialize(settings))
    }
    /**
     * A cached null is treated as "not cached", so after the settings are cleared each call falls
     * through to deserializing KEY_1 again.
     */
    fun getThemeSettings(): ThemeSettings? {
        return themeSettingsCache ?: getObject("KEY_1", ThemeSettings::class.java)
    }
    
    fun setKey5(value: String?) = putString("KEY_5", value)
    fun getKey5(): String? = getString("KEY_5", null)
    
    fun setKey9(value: Long) = putValue("KEY_9", value)
    fun getKey9(): Long = getLong("KEY_9", 0L)
    
    fun setKey10(value: String?) = putString("KEY_10", value)
    fun getKey10(): String? = getString("KEY_10", null)
    
    fun setFlag19(enabled: Boolean) = putValue("KEY_19", enabled)
    fun isFlag19(): Boolean = getBoolean("KEY_19", true)
    
    fun setAnalyticsSettings(settings: AnalyticsSettings?) {
        analyticsSettingsCache = settings
        putString("KEY_2", serialize(settings))
    }
    fun getAnalyticsSettings(): AnalyticsSettings? {
        return analyticsSettingsCache ?: getObject("KEY_2", AnalyticsSettings::class.java)
    }
    
    fun setRegionalSettings(settings: RegionalSettings?) {
        regionalSettingsCache = settings
        putString("KEY_3", serialize(settings))
    }
    fun getRegionalSettings(): RegionalSettings? {
        return regionalSettingsCache ?: getObject("KEY_3", RegionalSettings::class.java)
    }
    
    fun setFlag14(enabled: Boolean) = putValue("KEY_14", enabled)
    fun isFlag14(): Boolean = getBoolean("KEY_14", true)
    
    fun isReferralBonusEnabled(): Boolean {
        // Both the referral switch and the global bonuses switch must be exactly true; a missing
        // settings object gives false.
        return getBonusesSettings()?.referralEnable == true && getBonusesSettings()?.enable == true
    }
    
    fun setFlag15(enabled: Boolean) = putValue("KEY_15", enabled)
    fun isFlag15(): Boolean = getBoolean("KEY_15", false)
    
    fun setFlag16(enabled: Boolean) = putValue("KEY_16", enabled)
    fun isFlag16(): Boolean = getBoolean("KEY_16", false)
    
    fun setFlag22(enabled: Boolean) = putValue("KEY_22", enabled)
    fun isFlag22(): Boolean = getBoolean("KEY_22", false)
    
    val fieldOfActivity: ActivityField
        get() = getThemeSettings()?.fieldOfActivity ?: ActivityField.FOOD_AND_DRINK
    
    fun getDefaultImage(): String? {
        return getThemeSettings()?.defaultImage
    }
    
    fun isBoldTextInSideMenu(): Boolean {
        // A server value wins; only when the theme or its field is absent does the string resource
        // decide, and only the exact text "true" counts as enabled.
        return getThemeSettings()?.boldTextSideMenu ?: 
               ("true" == StringResources.getString("bold_text_in_side_menu"))
    }
    
    fun isOrderCountdownEnabled(): Boolean {
        // Defaults to enabled when regional settings or any nested level is missing.
        return getRegionalSettings()?.info?.options?.orderCountdown ?: true
    }
    
    fun getPickupMode(): PickupMode {
        return AppSession.getCurrentCity()?.mode ?: PickupMode.DELIVERY
    }
    
    fun isWithdrawEnabled(): Boolean {
        return getBonusesSettings()?.ruleSettings?.accrual?.withdraw == true
    }
    
    fun isDecreaseEnabled(): Boolean {
        return getBonusesSettings()?.ruleSettings?.accrual?.decrease == true
    }
    
    fun getItemsPercent(): Double? {
        return getRegionalSettings()?.bonusesSettings?.ruleSettings?.accrual?.itemsPercent
    }
    
    fun getBonusesSettings(): BonusesSettings? {
        return getRegionalSettings()?.bonusesSettings
    }
    
    fun isShowReports(): Boolean {
        return getBonusesSettings()?.showReports == true
    }
    
    fun isBonusesEnabled(): Boolean {
        return getBonusesSettings()?.enable == true
    }
    
    fun isTitleMenuShown(): Boolean {
        // Requires inline offers as well, so the title menu is never shown while offers form a
        // separate section.
        return isOffersInline() && getRegionalSettings()?.info?.options?.specialOfferOptions?.showTitleMenu == true
    }
    
    fun isOffersInline(): Boolean {
        // Only an explicit false means inline; a missing value gives false, the same as a separate
        // section.
        return getRegionalSettings()?.info?.options?.specialOfferOptions?.offersAsSeparateSection == false
    }
    
    /**
     * These three values are read before the wipe and written back after it, so they survive a
     * clear. The object caches are then reset to null through the setters, so no stale cached
     * object outlives the cleared storage.
     */
    override fun clear() {
        val flag7 = isFlag7()
        val key17 = getKey17()
        val key8 = getKey8()
        
        super.clear()
        
        setKey17(key17)
        setKey8(key8)
        setFlag7(flag7)
        setThemeSettings(null)
        setAnalyticsSettings(null)
        setRegionalSettings(null)
    }
}
