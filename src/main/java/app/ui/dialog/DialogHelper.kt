/*
 * Appends entries to a DialogConfig. The order of calls is the order of entries in models.
 */
package app.ui.dialog

import androidx.annotation.StringRes
import app.ui.helpers.StringResources
import com.norneno.data.dto.DialogModel

object DialogHelper {

    fun addCancelButton(config: DialogConfig, dismiss: Boolean = true, onClick: () -> Unit) {
        // The cancel entry has no tag; dismiss defaults to true.
        config.models.add(DialogModel(StringResources.getString(android.R.string.cancel), null, onClick, dismiss))
    }

    /**
     * OK and cancel use the platform's localized labels and carry no tag.
     */
    fun addOkButton(config: DialogConfig, dismiss: Boolean = true, onClick: () -> Unit) {
        config.models.add(DialogModel(StringResources.getString(android.R.string.ok), null, onClick, dismiss))
    }

    /**
     * The title is used as given, while addMessageResDialog resolves a string resource first. Both
     * dismiss by default.
     */
    fun addMessageDialog(config: DialogConfig, title: String, tag: String? = null, dismiss: Boolean = true, onClick: () -> Unit) {
        config.models.add(DialogModel(title, tag, onClick, dismiss))
    }

    fun addMessageResDialog(config: DialogConfig, @StringRes titleRes: Int, tag: String? = null, dismiss: Boolean = true, onClick: () -> Unit) {
        config.models.add(DialogModel(StringResources.getString(titleRes), tag, onClick, dismiss))
    }
}

/**
 * These extensions forward to DialogHelper with the same defaults, so callers can write
 * config.addOkButton { }.
 */
fun DialogConfig.addOkButton(dismiss: Boolean = true, action: () -> Unit) = DialogHelper.addOkButton(this, dismiss, action)

fun DialogConfig.addCancelButton(dismiss: Boolean = true, action: () -> Unit) = DialogHelper.addCancelButton(this, dismiss, action)

fun DialogConfig.addMessageDialog(title: String, tag: String? = null, dismiss: Boolean = true, onPositive: () -> Unit) = DialogHelper.addMessageDialog(this, title, tag, dismiss, onPositive)

fun DialogConfig.addMessageResDialog(@StringRes title: Int, tag: String? = null, dismiss: Boolean = true, action: () -> Unit) = DialogHelper.addMessageResDialog(this, title, tag, dismiss, action)
