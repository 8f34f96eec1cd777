package app.storage

import android.content.pm.PackageManager
import androidx.annotation.StyleRes
import androidx.core.content.pm.PackageInfoCompat
import app.ui.helpers.StringResources
import com.norneno.data.dto.ActivityField
import com.norneno.data.dto.PickupMode
import com.norneno.data.dto.bonuses.BonusesSettings
import com.norneno.data.dto.settings.AnalyticsSettings
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.dto.settings.ThemeSettings
import com.norneno.domain.App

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
    
    fun setDialogsDisabled(disabled: Boolean) = putValue("KEY_16", disabled)
    fun isDialogsDisabled(): Boolean = getBoolean("KEY_16", false)
    
    fun setFlag22(enabled: Boolean) = putValue("KEY_22", enabled)
    fun isFlag22(): Boolean = getBoolean("KEY_22", false)

    /**
     * Set when the saved city or district is missing from the loaded locations; the restart to the
     * location screen clears it.
     */
    var hasOldLocations: Boolean
        get() = getBoolean("KEY_OLD_LOCATIONS", false)
        set(value) { putValue("KEY_OLD_LOCATIONS", value) }
    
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
        return AppSession.city?.mode ?: PickupMode.DELIVERY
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

    /** True until the about screen has shown its data once. */
    var isAboutFirstOpen: Boolean
        get() = getBoolean("about_first_open", true)
        set(value) = putValue("about_first_open", value)

    /** In demo mode the menu fills an unused basket with its first foods. */
    var isDemoMode: Boolean
        get() = getBoolean("demo_mode", false)
        set(value) = putValue("demo_mode", value)

    /** Asks the basket screen to open the personal info form the next time it starts. */
    fun isGoToPersonalPending(): Boolean = getBoolean("go_to_personal_pending", false)

    fun setGoToPersonalPending(pending: Boolean) = putValue("go_to_personal_pending", pending)

    /** The chosen theme style, null while the default is used. */
    fun getTheme(): Int? = getInt("theme", 0).takeIf { it != 0 }

    fun setTheme(@StyleRes themeResId: Int?) {
        if (themeResId == null) remove("theme") else putValue("theme", themeResId)
    }

    /** Toolbar title of the modifiers screen, as the server's theme settings give it. */
    fun modifiersTitle(): String? = getThemeSettings()?.modifiersTitle

    fun getSavedPushToken(): String? = getString("push_token", null)

    /**
     * The token is stored with the app version it was fetched under, since a token may change
     * when the app is updated.
     */
    fun setSavedPushToken(token: String?) {
        putString("push_token", token)
        putValue("push_token_version", appVersionCode())
    }

    /** True when the saved token was fetched under another app version, or never. */
    fun isPushTokenRefreshNeeded(): Boolean = getLong("push_token_version", -1L) != appVersionCode()

    private fun appVersionCode(): Long {
        val context = App.getContext()
        return try {
            PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
        } catch (e: PackageManager.NameNotFoundException) {
            0L
        }
    }
    
    /**
     * These three values are read before the wipe and written back after it, so they survive a
     * clear. The KEY_18 cache is dropped and the object caches are reset to null through the
     * setters, so no stale cached value outlives the cleared storage.
     */
    override fun clear() {
        val flag7 = isFlag7()
        val key17 = getKey17()
        val key8 = getKey8()
        
        super.clear()
        key18Cache = null
        
        setKey17(key17)
        setKey8(key8)
        setFlag7(flag7)
        setThemeSettings(null)
        setAnalyticsSettings(null)
        setRegionalSettings(null)
    }

    /**
     * Address of the server as a format with the subdomain as %1$s. The start command and the
     * tests point it at the replacement server on this machine.
     */
    var serverUrl: String
        get() = getString("KEY_SERVER_URL", null) ?: "https://%1\$s.orderhub.example/api/main/v20/"
        set(value) = putString("KEY_SERVER_URL", value)
}
