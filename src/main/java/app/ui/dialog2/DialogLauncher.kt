/*
 * Builds the image dialog once, at construction, and shows it through the given fragment manager
 * under the dialog's TAG; isFullScreen defaults to true.
 */
package app.ui.dialog2

import androidx.fragment.app.FragmentManager
import app.ui.dialog.ImageFullScreenDialog

class DialogLauncher(private val fragmentManager: FragmentManager,
                         imageUrl: String,
                         isFullScreen: Boolean = true) {

    private val dialog: ImageFullScreenDialog = ImageFullScreenDialog.newInstance(imageUrl,
            isFullScreen)

    fun show() {
        dialog.show(fragmentManager, ImageFullScreenDialog.TAG)
    }
}
