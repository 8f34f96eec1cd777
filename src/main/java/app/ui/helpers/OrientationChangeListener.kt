/*
 * A layout change listener that compares the configuration orientation on each layout pass with
 * the last one it saw, and calls onOrientationChange when it differs.
 */
package app.ui.helpers

import android.content.Context
import android.view.View

class OrientationChangeListener(
    private val context: Context,
    private val onOrientationChange: () -> Unit,
) : View.OnLayoutChangeListener {

    private var orientation: Int = context.resources.configuration.orientation

    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        val currentOrientation = context.resources.configuration.orientation
        // The stored value is updated after the callback, so the callback fires once per switch.
        if (orientation != currentOrientation) {
            onOrientationChange.invoke()
            orientation = currentOrientation
        }
    }
}
