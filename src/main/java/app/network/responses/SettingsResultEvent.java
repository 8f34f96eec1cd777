/*
 * Carries the three settings groups of a settings answer, each read by Gson from its snake_case
 * JSON key and returned as parsed, on top of the status fields of ApiResult.
 */
package app.network.responses;

import com.google.gson.annotations.SerializedName;
import com.norneno.data.dto.settings.AnalyticsSettings;
import com.norneno.data.dto.settings.RegionalSettings;
import com.norneno.data.dto.settings.ThemeSettings;

/**
 * Answer with the chain's settings (firm/application/?action=settings): look, analytics and the
 * regional rules.
 */
public class SettingsResultEvent extends ApiResult {

    @SerializedName("theme_settings")
    private ThemeSettings themeSettings;
    @SerializedName("analytics_settings")
    private AnalyticsSettings analyticsSettings;
    @SerializedName("regional_settings")
    private RegionalSettings regionalSettings;

    /**
     * Each getter returns null when the answer has no such key, since nothing here fills a
     * default.
     */
    public ThemeSettings getThemeSettings() {
        return themeSettings;
    }

    public AnalyticsSettings getAnalyticsSettings() {
        return analyticsSettings;
    }

    public RegionalSettings getRegionalSettings() {
        return regionalSettings;
    }
}
