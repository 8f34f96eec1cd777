/*
 * Dialog builder for the bonuses error dialog: it adds one OK button whose action is an empty
 * function.
 */
package com.norneno.presentation.feature.bonus.activity

import app.ui.dialog.DialogConfig
import app.ui.dialog.addOkButton

internal object ErrorDisplayHandler : Function1<DialogConfig, Unit> {

    override fun invoke(params: DialogConfig) {
        params.addOkButton(action = ErrorOkAction)
    }

    private object ErrorOkAction : Function0<Unit> {

        override fun invoke() {

        }

    }


}
