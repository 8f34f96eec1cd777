/*
 * Prompt that sends the user to the app's Google Play page. The dialog is built once at
 * construction through createDialog, and cancelable is the negation of isForce. Its content
 * handler adds one entry labelled by general_refresh. Clicking that entry calls back into
 * openPlayStore with the package name.
 */
package app.ui.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import app.ui.helpers.StringResources
import app.ui.helpers.createDialog
import com.norneno.domain.offers.ErrorLogger
import kz.NorneNo.KaragandaRayan.R

/**
 * Диалог с кнопкой перехода на страницу приложения в Google Play
 *
 */
class RateAppDialog(
        context: Context,
        message: String,
        private val isForce: Boolean
) {

    /**
     * Дополнительный конструктор для строкового ресурса
     */
    constructor(context: Context, messageResId: Int, forceRate: Boolean) : this(context, StringResources.getString(messageResId), forceRate)

    /**
     * The handler keeps this instance as owner and uses it only when the entry is clicked.
     */
    private val dialog = createDialog(
            context = context,
            message = message,
            cancelable = !isForce,
            function = RateAppDialogRefreshHandler(this, context)
    )

    fun show() {
        dialog.show()
    }

    /**
     * Открытие приложения в Google Play
     */
    private fun openPlayStore(context: Context) {
        // The listing is addressed by this package's name through an ACTION_VIEW intent. If no app
        // can open it, the failure is logged and shown as a toast.
        try {
            val name = context.packageName
            val address = "https://play.google.com/store/apps/details?id=$name"
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(address)
            context.startActivity(intent)
        } catch (ex: android.content.ActivityNotFoundException) {
            ErrorLogger.log(ex)
            Toast.makeText(context, R.string.error_not_found_application, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Перенаправление нажатия с рефреша в Google Play
     */
    private class RateAppDialogRefreshHandler(
            private val owner: RateAppDialog,
            private val context: Context
    ) : (DialogConfig) -> Unit {
        /**
         * Nested inside RateAppDialog, it can call the private openPlayStore through owner.
         */
        override fun invoke(config: DialogConfig) {
            showRefreshDialog(config)
        }

        private fun showRefreshDialog(config: DialogConfig) {
            val handler = {
                val packageName = context.packageName
                if (!packageName.isNullOrEmpty()) {
                    owner.openPlayStore(context)
                }
            }
            // The entry has no tag and keeps the default dismiss, so the dialog closes on click.
            DialogHelper.addMessageDialog(config, title = StringResources.getString(R.string.general_refresh), onClick = handler)
        }
    }
}
