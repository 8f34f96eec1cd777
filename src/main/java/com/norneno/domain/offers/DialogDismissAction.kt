/*
 * Looks up the dialog in the shared reference only when invoked, then sets its button state to
 * false with the stored title.
 */
package com.norneno.domain.offers

import com.norneno.presentation.base.bottomDialog.BottomDialog
import kotlin.jvm.internal.Ref

/**
 * Disables the dialog button.
 */
private class DialogDismissAction(
    private val dialogRef: Ref.ObjectRef<BottomDialog>,
    private val title: String
) : Function0<Unit> {
    override fun invoke() {
        val dialog = dialogRef.element as BottomDialog
        dialog.setButtonState(false, title)
    }
}
