package com.norneno.data.dto.settings

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.ActivityField

/**
 * Look of the app (SettingsResultEvent.theme_settings): the business type, the picture shown for
 * foods without one, whether the side menu is bold, and the title of the modifiers screen.
 */
class ThemeSettings {
    /**
     * A missing key leaves the field null, so readers supply their own defaults.
     */
    @SerializedName("field_of_activity")
    var fieldOfActivity: ActivityField? = null

    @SerializedName("default_image")
    var defaultImage: String? = null

    /**
     * Boxed, so "not sent" stays apart from false.
     */
    @SerializedName("bold_text_side_menu")
    var boldTextSideMenu: Boolean? = null

    @SerializedName("modifiers_title")
    var modifiersTitle: String? = null
}
