package com.norneno.presentation.utils

import app.storage.SettingsPrefs
import app.storage.ThemeSource
import kz.NorneNo.KaragandaRayan.R

/**
 * Switches the stored app theme between light and dark. The new theme applies to activities
 * created afterwards, so the caller restarts the screen.
 */
object ThemeSwitcher {

    fun switchTheme() {
        // Any stored theme other than DarkTheme leads to DarkTheme, so only DarkTheme ever
        // switches to LightTheme.
        val next = if (ThemeSource.getThemeResId() == R.style.DarkTheme) R.style.LightTheme else R.style.DarkTheme
        SettingsPrefs.setTheme(next)
    }
}
