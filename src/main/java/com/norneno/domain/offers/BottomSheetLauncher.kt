package com.norneno.domain.offers

import app.ui.dialog.DialogConfig
import app.ui.dialog.addOkButton

/**
 * Adds the OK button to a dialog configuration.
 */
private object BottomSheetLauncher : (DialogConfig) -> Unit {
    override fun invoke(config: DialogConfig) {
        // The OK button runs EmptyAction when pressed.
        config.addOkButton(action = EmptyAction)
    }
}
