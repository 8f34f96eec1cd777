package com.norneno.domain.offers

import app.ui.dialog.DialogConfig
import app.core.ui.base.dialog.addOkButton

/**
 * Adds the OK button to a dialog configuration.
 */
private object BottomSheetLauncher : (DialogConfig) -> Unit {
    override fun invoke(config: DialogConfig) {
        // The OK button runs BottomSheetLauncherAction when pressed.
        config.addOkButton(action = BottomSheetLauncherAction)
    }
}
