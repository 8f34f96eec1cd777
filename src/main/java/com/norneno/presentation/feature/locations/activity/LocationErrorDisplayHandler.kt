/*
 * Dialog builder for location messages: it adds one OK button whose action is an empty function,
 * leaving the button as the only way out.
 */
package com.norneno.presentation.feature.locations.activity

import app.ui.dialog.DialogConfig
import app.ui.dialog.addOkButton

internal object LocationErrorDisplayHandler : Function1<DialogConfig, Unit> {

    override fun invoke(params: DialogConfig) {
        params.addOkButton(action = LocationErrorOkAction)
    }

    private object LocationErrorOkAction : Function0<Unit> {

        override fun invoke() {

        }

    }


}
