package com.norneno.presentation.feature.locations.activity

import core.app.ui.base.dialog.DialogBuilder
import core.app.ui.base.dialog.addOkButton

internal object LocationErrorDisplayHandler : Function1<DialogBuilder, Unit> {

    /**
     * Adds the single OK button to location error dialogs through a stateless object.
     */
    override fun invoke(params: DialogBuilder) {
        params.addOkButton(action = LocationErrorOkAction)
    }

    /**
     * Has an empty body, so pressing OK only dismisses the dialog.
     */
    private object LocationErrorOkAction : Function1<DialogBuilder, Unit> {

        override fun invoke(dialog: DialogBuilder) {

        }

    }


}
