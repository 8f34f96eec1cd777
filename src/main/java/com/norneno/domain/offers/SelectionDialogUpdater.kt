/*
 * When invoked, enables or disables the dialog button depending on the free-items selection,
 * passing the title given at construction.
 */
package com.norneno.domain.offers

import app.cart.freeoffer.FreeItemsView
import com.norneno.presentation.base.bottomDialog.BottomDialog
import kotlin.jvm.internal.Ref

/**
 * Updates the dialog button depending on whether any item is selected.
 */
private class SelectionDialogUpdater(
    private val freeItemsView: FreeItemsView,
    private val dialogRef: Ref.ObjectRef<BottomDialog>,
    private val title: String
) : Function0<Unit> {
    override fun invoke() {
        // The button is enabled only for a non-empty selection, and nothing happens while the
        // reference holds no dialog.
        val hasSelection = freeItemsView.getSelectedItems().isNotEmpty()
        (dialogRef.element as BottomDialog?)?.setButtonState(hasSelection, title)
    }
}
