/*
 * Builds and shows the app's custom alert dialogs. The many public wrappers (for fragments,
 * contexts and extensions, taking string resources or plain text) resolve the message and pass it
 * to showDialog. showDialog drops the request when dialogs are disabled in settings or the
 * activity is finishing, then calls buildDialog. buildDialog inflates a custom layout and runs the
 * caller's block on a DialogConfig, which supplies the buttons, width mode and message gravity; it
 * then fills in the title, message, optional content view and buttons. showDialogOnce keeps a
 * file-wide list of keys for dialogs still on screen, so the same message is never shown twice at
 * once.
 */
package app.ui.helpers

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.storage.SettingsPrefs
import app.ui.base2.BaseFragment
import app.ui.dialog.DialogConfig
import app.ui.dialog.addMessageResDialog
import app.ui.dialog.addOkButton
import app.feature.host.HostListener
import com.norneno.data.dto.DialogModel
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.utils.BackgroundFactory
import kz.NorneNo.KaragandaRayan.R

/**
 * Returns silently when dialogs are turned off in settings, or when the context is an activity
 * that is finishing or destroyed, so no window is attached to an activity that is going away.
 */
fun showDialog(
    context: Context,
    title: String? = null,
    message: String? = null,
    cancelable: Boolean = true,
    view: View? = null,
    function: ((DialogConfig) -> Unit)? = null
) {
    if (SettingsPrefs.isDialogsDisabled()) {
        return
    } else if (context is Activity && (context.isFinishing || context.isDestroyed)) {
        return
    } else {
        buildDialog(context, title, message, cancelable, view, function).show()
    }
}

// Keys of the dialogs shown through showDialogOnce that are still on screen.
private val activeDialogKeys = ArrayList<Int>()

/**
 * WIDTH_SMALL uses the fixed dialog_width dimension. Any other mode spans the screen minus
 * spacing_big on each side, so a 1080 px screen with 48 px spacing gives 984 px.
 */
private fun applyDialogWidth(width: DialogConfig.DialogWidth, view: View) {
    val dialogSize = when (width) {
        DialogConfig.DialogWidth.WIDTH_SMALL -> getResDimen(R.dimen.dialog_width)
        else -> getScreenWidth(view.context) - getResDimen(R.dimen.spacing_big).times(2)
    }
    view.setWidth(dialogSize)
}

// Does nothing while a dialog with the same message is already shown.
fun showDialogOnce(
    context: Context, @StringRes message: Int? = null,
    cancelable: Boolean = true,
    function: ((DialogConfig) -> Unit)? = null
) {
    // A null message becomes an empty string, so every call without a message yields the same key
    // and blocks the others while one is open.
    val messageStr = message?.let { StringResources.getString(it) }.orEmpty()
    // Title and view are null here, so by hashDialog the key is 32 times the message's hash code.
    val dialogKey = hashDialog(null, messageStr, null)
    if (dialogKey in activeDialogKeys) return
    // Unlike showDialog, a context that is not an activity shows nothing here.
    if (context !is Activity) return
    if (!context.isFinishing && !context.isDestroyed) {
        // createDialog goes straight to buildDialog, so this path skips the settings check that
        // showDialog makes.
        val dialog = createDialog(context, null, message?.let { StringResources.getString(it) }, cancelable, null, function)
        // Both dismiss and cancel release the key; removing a key that is already gone leaves the
        // list unchanged.
        dialog.setOnDismissListener { activeDialogKeys.remove(dialogKey) }
        dialog.setOnCancelListener { activeDialogKeys.remove(dialogKey) }
        dialog.show()
        // The key is recorded only after show(), so a dialog that never appears blocks nothing.
        activeDialogKeys.add(dialogKey)
        // An activity destroyed with the dialog open runs neither callback, so the dialog is
        // dismissed with it, which releases the key.
        (context as? LifecycleOwner)?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) = dialog.dismiss()
        })
    }
}

/**
 * Goes through showAboutDialog, so a null message shows the shop-closed text.
 */
fun showMessage(fragment: BaseFragment, @StringRes message: Int? = null) {
    val context = fragment.context
    showAboutDialog(context, message)
}

@JvmName("showMessageExt")
fun BaseFragment.showMessage(@StringRes message: Int? = null) = showMessage(this, message)

/**
 * Without a message, error_shop_closed is used. A HostListener context also gets an about_schedule
 * entry, which marks the about screen as opened in settings and navigates to the ABOUT menu item.
 * An OK button is added in every case.
 */
fun showAboutDialog(context: Context, @StringRes message: Int? = null) {
    showDialogFor(context, message ?: R.string.error_shop_closed) { config ->
        if (context is HostListener) {
            config.addMessageResDialog(R.string.about_schedule) {
                SettingsPrefs.isAboutFirstOpen = true
                context.navigate(MenuTypeItem.ABOUT)
            }
        }
        config.addOkButton { }
    }
}

/**
 * Passes the fragment's context with no title, message or view, so only the block's buttons and
 * settings fill the dialog.
 */
fun showDialogWithAction(fragment: BaseFragment, function: (DialogConfig) -> Unit) {
    showDialog(fragment.context, function = function)
}

fun showActionDialog(context: Context, function: (DialogConfig) -> Unit) {
    showDialog(context, function = function)
}

/**
 * Forwards to the Context extension, which shows the about dialog when no block is given.
 */
@JvmName("showDialogWithActionExt")
fun BaseFragment.showDialogWithAction(function: ((DialogConfig) -> Unit)? = null) = context.showDialogWithAction(function)

/**
 * Without a block it tells that no order can be taken now, as the menu does (AuthChecker).
 */
fun Context.showDialogWithAction(function: (DialogConfig.() -> Unit)? = null) {
    if (function != null) showDialog(this, function = function) else showAboutDialog(this)
}


/**
 * Resolves the string resource to text and shows it with no title, so buildDialog supplies the
 * generic alert title.
 */
fun showScreenDialog(
    fragment: BaseFragment,
    @StringRes message: Int? = null,
    cancelable: Boolean = true,
    function: ((DialogConfig) -> Unit)? = null ) {
    showDialog(fragment.context, message = message?.let { StringResources.getString(it) }, cancelable = cancelable, function = function)
}

@JvmName("showScreenDialogExt")
fun BaseFragment.showScreenDialog(@StringRes message: Int? = null, cancelable: Boolean = true, function: ((DialogConfig) -> Unit)? = null) = showScreenDialog(this, message, cancelable, function)

fun Context.showScreenDialog(@StringRes message: Int? = null, cancelable: Boolean = true, function: (DialogConfig.() -> Unit)? = null) {
    showDialog(this, message = message?.let { StringResources.getString(it) }, cancelable = cancelable, function = function)
}

/**
 * Same behaviour as the Context showScreenDialog: it resolves the resource, and passes no title or
 * view.
 */
fun showDialogFor(
    context: Context,
    @StringRes message: Int? = null,
    cancelable: Boolean = true,
    function: ((DialogConfig) -> Unit)? = null) {
    showDialog(context, message = message?.let { StringResources.getString(it) }, cancelable = cancelable, function = function)
}

@JvmName("showDialogForExt")
fun Context.showDialogFor(@StringRes message: Int? = null, cancelable: Boolean = true, builder: ((DialogConfig) -> Unit)? = null) = showDialogFor(this, message, cancelable, builder)

/**
 * Takes ready text instead of a resource; null or empty text hides the message area.
 */
fun showTextDialog(
    fragment: BaseFragment,
    text: String? = null,
    cancelable: Boolean = true,
    function: ((DialogConfig) -> Unit)? = null) {
    showDialog(fragment.context, message = text, cancelable = cancelable, function = function)
}

@JvmName("showTextDialogExt")
fun BaseFragment.showTextDialog(text: String? = null, cancelable: Boolean = true, function: ((DialogConfig) -> Unit)? = null) = showTextDialog(this, text, cancelable, function)

fun Context.showTextDialog(text: String? = null, cancelable: Boolean = true, function: ((DialogConfig) -> Unit)? = null) {
    showDialog(this, message = text, cancelable = cancelable, function = function)
}

fun showTextDialogFor(
        context: Context,
        text: String? = null,
        cancelable: Boolean = true,
        function: ((DialogConfig) -> Unit)? = null) {
    showDialog(context, message = text, cancelable = cancelable, function = function)
}

@JvmName("showTextDialogForExt")
fun Context.showTextDialogFor(text: String? = null, cancelable: Boolean = true, function: ((DialogConfig) -> Unit)? = null) = showTextDialogFor(this, text, cancelable, function)

/**
 * Returns the dialog unshown, skipping the settings and activity checks; the caller must call
 * show().
 */
fun createDialog(
    context: Context, title: String? = null, message: String? = null,
    cancelable: Boolean = true, view: View? = null, function: ((DialogConfig) -> Unit)? = null
): AlertDialog {
    return buildDialog(context, title, message, cancelable, view, function)
}

/**
 * No message is passed, so the dialog has only the title, the view and the block's buttons.
 */
fun createDialogWithView(
    context: Context, title: String? = null, view: View? = null, cancelable: Boolean = true,
    function: ((DialogConfig) -> Unit)? = null
): AlertDialog {
    return buildDialog(context, title, null, cancelable, view, function)
}

@JvmName("createDialogWithViewExt")
fun Context.createDialogWithView(title: String? = null, view: View? = null, cancelable: Boolean = true, function: (DialogConfig.() -> Unit)? = null): AlertDialog = createDialogWithView(this, title, view, cancelable, function)

// Key identifying a dialog by its title, message and content view.
private fun hashDialog(title: String?, message: String?, view: View?): Int {
    val titleHash = title?.hashCode() ?: 0
    // Each step computes h + (h*31 + next), which is h*32 + next, and a null part counts as 0. For
    // example, a null title gives 0, then m for a message hash m, then 32m with no view. Int
    // overflow wraps.
    val messageHash = titleHash + (titleHash * 31 + (message?.hashCode() ?: 0))
    return messageHash + (messageHash * 31 + (view?.hashCode() ?: 0))
}

private fun buildDialog(
    context: Context,
    title: String?,
    message: String?,
    cancelable: Boolean,
    view: View?,
    function: ((DialogConfig) -> Unit)?,
): AlertDialog {
    // The layout is inflated with no parent, then set as the dialog's whole view.
    val builder = AlertDialog.Builder(context, R.style.MainDialog)
    val rootView = LayoutInflater.from(context).inflate(R.layout.custom_dialog_view, null, false)
    builder.setView(rootView)
    builder.setCancelable(cancelable)
    val alertDialog = builder.create()
    val dialogContainer = rootView.findViewById<ViewGroup>(R.id.custom_dialog_container)
    dialogContainer.background = BackgroundFactory.getDialogBackground(context)
    val titleView = rootView.findViewById<TextView>(R.id.custom_dialog_title)
    // A given title is used as is. A null or empty title with a message shows the platform's
    // generic alert title. With neither, the title view is hidden.
    if (title != null) titleView.text = title
    if (title.isNullOrEmpty() && message.isNullOrEmpty()) {
        titleView.hide()
    } else if (title.isNullOrEmpty() && !message.isNullOrEmpty()) {
        titleView.text = StringResources.getString(android.R.string.dialog_alert_title)
    }
    // The caller's block runs once, here, on a fresh DialogConfig, before anything reads its
    // buttons, width or gravity.
    val dialogConfig = function?.let { DialogConfig().apply(it) } ?: DialogConfig()
    val buttons = dialogConfig.models
    val dialogWidth = dialogConfig.widthMode
    // The width is applied before show() so the first layout already uses it.
    applyDialogWidth(dialogWidth, dialogContainer)
    // The width is applied again once the dialog view is drawn.
    rootView.doOnDraw {
        applyDialogWidth(dialogWidth, dialogContainer)
    }
    val contentContainer = rootView.findViewById<ViewGroup>(R.id.custom_dialog_content_container)
    // A view can have only one parent, so the content view is detached first. Its top and bottom
    // margins get spacing_big only when a title is visible or buttons exist. This relies on the
    // title step above having already set visibility.
    if (view != null) {
        view.removeFromParent()
        contentContainer.addView(view)
        val marginBottom = if (buttons.isNotNullOrEmpty()) context.getDimensionPixelSize(R.dimen.spacing_big) else 0
        val marginTop = if (titleView.isVisible) context.getDimensionPixelSize(R.dimen.spacing_big) else 0
        (view.layoutParams as ViewGroup.MarginLayoutParams?)?.bottomMargin = marginBottom
        (view.layoutParams as ViewGroup.MarginLayoutParams?)?.topMargin = marginTop
    }
    val messageView = rootView.findViewById<TextView>(R.id.custom_dialog_message)
    // An empty message hides both the text and its surrounding group.
    if (message.isNullOrEmpty()) {
        messageView.hide()
        val messageGroup = rootView.findViewById<View>(R.id.custom_dialog_message_group)
        messageGroup.hide()
    } else {
        messageView.text = message
    }
    messageView.gravity = dialogConfig.gravity
    // Buttons are added here. Their total height, including gaps, becomes the content container's
    // bottom margin, and each dismissing button closes this alertDialog.
    val buttonContainer = rootView.findViewById<ViewGroup>(R.id.custom_dialog_button_container)
    (contentContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin =
        buttonContainer.layoutButtons(buttons, { alertDialog.dismiss() })
    // The window feature must be requested before the dialog is shown.
    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    // The window background is transparent, so only the container's BackgroundFactory background
    // is visible.
    alertDialog.window?.setBackgroundDrawableResource(R.color.transparent)
    return alertDialog
}

/**
 * Adds one button per model, in list order, and returns their total height: every button's height
 * plus a gap below each one except the last. Three 48 px buttons with an 8 px gap give 48*3 + 8*2
 * = 160. An empty list adds nothing and returns 0.
 */
fun ViewGroup.layoutButtons(buttons: List<DialogModel>, dismiss: () -> Unit): Int {
    val lastIndex = buttons.size - 1
    val buttonHeight = getResDimen(R.dimen.dialog_button_height)
    val margin = getResDimen(R.dimen.dialog_button_margin_bottom)
    return buttons.foldIndexed(0) { i, acc, buttonModel ->
        addButton(buttonModel, i == lastIndex, dismiss)
        acc + buttonHeight + if (i == lastIndex) 0 else margin
    }
}

/**
 * Inflating against this parent without attaching gives the button margin layout params. A click
 * runs the model's listener first, then dismisses only when dismissDialog is set. The last
 * button's bottom margin is zeroed to match the total from layoutButtons.
 */
private fun ViewGroup.addButton(buttonModel: DialogModel, isLast: Boolean, dismiss: () -> Unit) {
    val button = LayoutInflater.from(context).inflate(R.layout.custom_dialog_button, this, false) as Button
    button.text = buttonModel.title
    button.tag = buttonModel.tag
    button.setOnClickListener {
        buttonModel.clickListener?.invoke()
        if (buttonModel.dismissDialog) {
            dismiss()
        }
    }
    if (isLast) {
        (button.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = 0
    }
    addView(button)
}
