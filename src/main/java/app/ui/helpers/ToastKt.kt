/*
 * Shows a string-resource toast, using the fragment's requireCallbacks() value as the context.
 */
package app.ui.helpers

import android.widget.Toast
import app.ui.base2.BaseFragment

fun showToast(fragment: BaseFragment, message: Int, duration: Int) {
    Toast.makeText(fragment.requireCallbacks(), message, duration).show()
}
