/*
 * Shows one settings row with the current theme name and lets the user switch between light and
 * dark themes through a list picker. The content view is built in code as a TitleListView, and its
 * row click opens the picker. Picking a theme that differs from the stored one calls ThemeSwitcher
 * and then asks the hosting MainActivity to restart.
 */
package app.settings.theme

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.settings.model.SettingsListModel
import app.storage.ThemeSource
import app.ui.base2.BaseContentFragment
import app.ui.dialog.ListPickerDialog
import app.ui.helpers.StringResources
import app.ui.helpers.getThemeString
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.domain.injection.component.AppComponent
import com.norneno.presentation.base.view.titlelist.FormField
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.utils.ThemeSwitcher
import kz.NorneNo.KaragandaRayan.R

@Deprecated("")
class SettingsThemeFragment : BaseContentFragment() {

    companion object {
        fun create() = SettingsThemeFragment()
    }

    private fun buildSettingsItems(): List<FormField> {
        val fieldList = mutableListOf<FormField>()
        // The row title comes from the SETTINGS_THEME hint resource, and its value is the
        // themeName attribute of the theme currently applied.
        TextDataModelName.SETTINGS_THEME.run {
            fieldList.add(
                SettingsListModel(
                    this,
                    StringResources.getString(hintResId),
                    context.getThemeString(R.attr.themeName)
                )
            )
        }
        return fieldList
    }

    private fun buildContentView() = TitleListView(context).apply {
        setItems(null, buildSettingsItems())

        // Order matters here: the handler below maps position 0 to LightTheme and any other
        // position to DarkTheme.
        val themeList = listOf(getString(R.string.theme_light), getString(R.string.theme_dark))

        setClickListener { model ->
            ListPickerDialog(
                this@SettingsThemeFragment.context,
                themeList,
                getString(R.string.settings_chose_theme)
            ).apply {
                // Choosing Light while ThemeSource already reports LightTheme does nothing.
                // switchTheme is given no target theme, so this comparison alone decides whether
                // it runs. The restart happens only when the callbacks are a MainActivity.
                onItemSelected = { position ->
                    val selectedTheme = if (position == 0) R.style.LightTheme else R.style.DarkTheme
                    if (selectedTheme != ThemeSource.getThemeResId()) {
                        ThemeSwitcher.switchTheme()
                        (requireCallbacks() as? MainActivity)?.restart()
                    }
                }
            }.show()
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return buildContentView()
    }

    /**
     * The screen reuses the side-menu settings title.
     */
    override fun getTitleResId(context: Context) = R.string.side_menu_settings_title

    override fun injectComponent(component: AppComponent) {
        component.inject(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
