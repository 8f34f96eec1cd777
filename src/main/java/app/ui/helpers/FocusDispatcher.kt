/*
 * Fans one focus-change callback out to several listeners, since a view holds only one
 * OnFocusChangeListener. Each added listener is called in list order, and listeners added as first
 * run earliest.
 */
package app.ui.helpers

import android.view.View

class FocusDispatcher : View.OnFocusChangeListener {

    private val listeners = ArrayList<View.OnFocusChangeListener>()

    fun addListener(listener: View.OnFocusChangeListener, first: Boolean) {
        if (first) listeners.add(0, listener) else listeners.add(listener)
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        listeners.forEach { it.onFocusChange(v, hasFocus) }
    }
}
