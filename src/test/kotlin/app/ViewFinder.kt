/*
 * Test helpers for dialogs: views walks a view tree depth first, press clicks the clickable
 * TextView whose text matches exactly, and idle then runs the Robolectric main looper until it is
 * idle so that work posted by the click has run.
 */
package app

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf

/** Finding views and pressing dialog buttons in the tests. */
object ViewFinder {
    fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    fun texts(dialog: Dialog): String = Harness.tree(dialog.window!!.decorView).toString()

    fun press(dialog: Dialog, text: String) {
        // first throws NoSuchElementException when no clickable TextView has exactly this text, so
        // a test with a wrong label fails here.
        views(dialog.window!!.decorView).filterIsInstance<TextView>().first { it.text.toString() == text && it.isClickable }.performClick()
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
