/*
 * Shows a developer form with two editable fields, zone and point ID, prefilled from AppConfig.
 * Pressing the button reads both fields and writes them to AppConfig. It then runs the settings
 * command through the controller, and on success it notifies MainActivity and offers to restart
 * the app. While the request loads, showProgress and hideProgress swap the progress view with the
 * form and button, because the request's onLoad is bound to this fragment.
 */
package app.developer.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.network.responses.SettingsResultEvent
import app.storage.AppConfig
import app.ui.helpers.hide
import app.ui.helpers.show
import app.ui.helpers.showTextDialog
import app.ui.dialog.addOkButton
import app.ui.base2.BaseContentFragment
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.domain.command.SettingsCommand
import com.norneno.domain.network.request.DataRequest
import com.norneno.domain.injection.component.AppComponent
import com.norneno.presentation.base.view.PrimaryButtonView
import com.norneno.presentation.base.view.ProgressView
import com.norneno.presentation.base.view.inputView.InputViewMode
import com.norneno.presentation.base.view.titlelist.FormField
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.feature.main.activity.MainActivity
import javax.inject.Inject
import kz.NorneNo.KaragandaRayan.R

class DeveloperSettingsFragment : BaseContentFragment(), ProgressView {

    // region Companion
    companion object {
        fun newInstance(): DeveloperSettingsFragment {
            return DeveloperSettingsFragment()
        }
    }

    /**
     * A form row that is always editable. Its modelName is the key the click handler uses to find
     * the value the user typed.
     */
    class DeveloperSettingItem(override val title: String, override val modelName: TextDataModelName, override val message: String) :
        FormField {
        override val inputViewType: InputViewMode
            get() = InputViewMode.EDIT
    }
    //endregion

    //region Injected
    @Inject
    lateinit var settingsCommand: SettingsCommand
    //endregion

    override fun injectComponent(component: AppComponent) {
        component.inject(this)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_developer_settings, container, false)

    private fun saveSettings(zone: String, pointId: Int) {
        // The zone is lowercased before it is stored, so "KZ" is saved as "kz". Both values are
        // written before the command runs, so they stay stored even if the request fails.
        AppConfig.setZone(zone.toLowerCase())
        AppConfig.setPointId(pointId)

        // Binding onLoad to this fragment routes the request's loading state to showProgress and
        // hideProgress.
        val request = DataRequest<SettingsResultEvent>().also { it.onLoad(this) }
        request.onSuccess {
            (requireCallbacks() as MainActivity).onSettingsUpdated()
            restartApp()
        }

        norneNoController.execute(settingsCommand, request)
    }

    private fun restartApp() {
        showTextDialog("Перезапустить приложение с новыми настройками?") {
            it.addOkButton {
                // The restart runs 100 ms after OK is pressed, not inside the click callback.
                Handler().postDelayed({
                    // Fall back to the current activity when the launcher component cannot be resolved
                    val componentName = context!!.packageManager?.getLaunchIntentForPackage(context!!.packageName)?.component
                        ?: requireCallbacks().componentName
                    // makeRestartActivityTask builds an intent that clears the task and launches
                    // the given component as its new root.
                    val intent = Intent.makeRestartActivityTask(componentName)
                    startActivity(intent)
                    // Ending the process means the app comes back in a fresh process through the
                    // restart intent.
                    Runtime.getRuntime().exit(0)
                },100)
            }
        }
    }

    override fun getTitleResId(context: Context): Int = R.string.side_menu_debug_settings_title

    override fun showProgress() {
        requireView().findViewById<View>(R.id.developerProgress).show()
        requireView().findViewById<TitleListView>(R.id.developerContainer).hide()
        requireView().findViewById<PrimaryButtonView>(R.id.developerChangeSettings).hide()
    }

    override fun hideProgress() {
        requireView().findViewById<View>(R.id.developerProgress).hide()
        requireView().findViewById<TitleListView>(R.id.developerContainer).show()
        requireView().findViewById<PrimaryButtonView>(R.id.developerChangeSettings).show()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val formItems = listOf<DeveloperSettingItem>(
            DeveloperSettingItem("Локация приложения (ru, ua, kz и т.д.)", TextDataModelName.DEVELOPER_SETTINGS_ZONE, AppConfig.getZone()),
            DeveloperSettingItem("ID приложения", TextDataModelName.DEVELOPER_SETTINGS_POINT_ID, AppConfig.getPointId().toString())
        )

        view.findViewById<TitleListView>(R.id.developerContainer).setItems(null, formItems)
        view.findViewById<PrimaryButtonView>(R.id.developerChangeSettings).setOnClickListener {
            val form = view.findViewById<TitleListView>(R.id.developerContainer)
            // Matches the field by modelName rather than position. If no row matches or its text
            // is null, zone is null and nothing is saved.
            val zone = form.views.entries.firstOrNull { it.key.modelName == TextDataModelName.DEVELOPER_SETTINGS_ZONE }?.value?.textValue
            // Non-numeric input fails toIntOrNull, so "12a" gives null and the click does nothing.
            val pointId = form.views.entries.firstOrNull { it.key.modelName == TextDataModelName.DEVELOPER_SETTINGS_POINT_ID }?.value?.textValue?.toIntOrNull()

            if (!zone.isNullOrEmpty() && pointId != null) {
                // The controller is reset before the settings command is queued.
                norneNoController.reset()
                this.saveSettings(zone, pointId)
            }
        }
    }
}
