package app.storage

import androidx.annotation.StyleRes
import kz.NorneNo.KaragandaRayan.R

/**
 * The app theme: the one stored in [SettingsPrefs] (set by the theme settings screen), the light
 * theme until one is chosen.
 */
object ThemeSource {

    /**
     * A null stored theme means the user has not chosen one yet.
     */
    @StyleRes
    fun getThemeResId(): Int = SettingsPrefs.getTheme() ?: R.style.LightTheme
}
