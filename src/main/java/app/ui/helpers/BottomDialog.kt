/*
 * Extension helpers that build a BottomDialog around a view, from a BaseActivity, a BaseFragment
 * or any View hosted by a BaseActivity. The message variants add one message action whose positive
 * callback runs the optional onHide. The list variants wrap a ListSelectionView, show the dialog
 * themselves and close it after a selection or an arrow tap. Only the list variants call show; the
 * others return the dialog for the caller to show.
 */
package app.ui.helpers

import android.view.View
import app.ui.base.BaseActivity
import app.ui.dialog.DialogConfig
import app.ui.dialog.addMessageDialog
import app.ui.base2.BaseFragment
import com.norneno.presentation.base.bottomDialog.BottomDialog
import com.norneno.presentation.base.view.ListSelectionView
import kz.NorneNo.KaragandaRayan.R

fun BaseActivity.showActivityDialog(view: View, configure: (DialogConfig) -> Unit): BottomDialog {
    return BottomDialog.create(view, supportFragmentManager, this, false, configure)
}

fun BaseActivity.showActivityDialogWithOptions(
    view: View,
    cancelable: Boolean = true,
    fullHeight: Boolean = false,
    message: String? = null,
    onHide: (() -> Unit)? = null
): BottomDialog {
    // When message is null the general_hide string is used. isCancelable is set on the returned
    // dialog after it is created.
    return BottomDialog.create(view, this, fullHeight) { config ->
        config.addMessageDialog(
                message
                        ?: StringResources.getString(R.string.general_hide),
                onPositive = {
                    onHide?.invoke()
                })
    }.apply { isCancelable = cancelable }
}

fun <T> BaseActivity.showListDialog(
    list: List<T>,
    selected: T,
    label: (T) -> String,
    onSelect: (T) -> Unit
) {
    val view = ListSelectionView(this)
    // The dialog is created before setItems so that both callbacks can capture it and close it. A
    // selection goes to onSelect first and then closes the dialog.
    val dialog = BottomDialog.create(view, this, true, null)
    view.setItems(
        items = list,
        selected = selected,
        label = label,
        onArrowClick = { dialog.close() },
        onSelect = {
            onSelect(it)
            dialog.close()
        }
    )
    dialog.show(supportFragmentManager, "BottomDialog")
}

fun BaseActivity.showStringListDialog(list: List<String>, selected: String, onSelect: (String) -> Unit) {
    val view = ListSelectionView(this)
    val dialog = BottomDialog.create(view, this, true, null)
    view.setItems(
        items = list,
        selected = selected,
        onArrowClick = { dialog.close() },
        onSelect = {
            onSelect(it)
            dialog.close()
        }
    )
    dialog.show(supportFragmentManager, "BottomDialog")
}

/**
 * Does nothing when the view's context is not itself a BaseActivity, for example when it is a
 * wrapped context.
 */
fun <T> View.showListDialogFromView(list: List<T>, selected: T, label: (T) -> String, onSelect: (T) -> Unit) {
    (context as? BaseActivity)?.showListDialog(list, selected, label, onSelect)
}

fun View.showStringListDialogFromView(list: List<String>, selected: String, onSelect: (String) -> Unit) {
    (context as? BaseActivity)?.showStringListDialog(list, selected, onSelect)
}

fun BaseFragment.showChildFragmentDialog(
    view: View,
    message: String? = null,
    onHide: (() -> Unit)? = null
): BottomDialog {
    // Uses the fragment's child manager and its view lifecycle, so this must be called while the
    // fragment's view exists, because viewLifecycleOwner throws otherwise.
    return BottomDialog.create(
        view,
        childFragmentManager, viewLifecycleOwner, false) { config ->
        config.addMessageDialog(
            message
                ?: StringResources.getString(R.string.general_hide),
            onPositive = {
                onHide?.invoke()
            })
    }
}
