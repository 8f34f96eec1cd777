package com.norneno.presentation.base.view.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holder of an expandable group row. The adapter sets isExpanded before binding; refresh redraws
 * the parts of the row that depend on it.
 */
abstract class CategoryItemHolder(view: View) : RecyclerView.ViewHolder(view) {

    var isExpanded: Boolean = false

    /**
     * The part of the row that opens and closes the group; the whole row until set.
     */
    var clickableView: View = view
        private set

    /**
     * Makes the given child the tappable part of the row. The adapter attaches its toggle to it.
     */
    fun setClickableView(view: View) {
        // Set this before the adapter attaches its toggle, or the toggle stays on the previous
        // view.
        clickableView = view
        // The child takes taps and focus itself, so it can be something like an icon that is not
        // clickable by default.
        view.isClickable = true
        view.isFocusable = true
    }

    abstract fun refresh()
}
