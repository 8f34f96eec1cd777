package com.norneno.presentation.feature.bonus.activity

import core.app.ui.base.dialog.DialogBuilder
import core.app.ui.base.dialog.addOkButton

internal object ErrorDisplayHandler : Function1<DialogBuilder, Unit> {

    /**
     * Supplies the dialog's single OK button; passing this object keeps the builder setup free of
     * captured state.
     */
    override fun invoke(params: DialogBuilder) {
        params.addOkButton(action = ErrorOkAction)
    }

    /**
     * Does nothing on press, so OK only closes the dialog.
     */
    private object ErrorOkAction : Function1<DialogBuilder, Unit> {

        override fun invoke(dialog: DialogBuilder) {

        }

    }


}
