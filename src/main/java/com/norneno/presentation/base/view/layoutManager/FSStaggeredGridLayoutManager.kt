package com.norneno.presentation.base.view.layoutManager

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Vertical staggered grid that survives the adapter changing under a running layout: the
 * "inconsistency detected" IndexOutOfBoundsException is caught and the next layout pass redraws
 * the rows, instead of the app crashing.
 */
class FSStaggeredGridLayoutManager(
    @Suppress("UNUSED_PARAMETER") context: Context?,
    spanCount: Int
) : StaggeredGridLayoutManager(spanCount, VERTICAL) {

    /**
     * This runs during a layout pass, while the adapter may have changed the items it lays out.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            // The failed pass is dropped and another is queued, instead of the exception ending
            // the app.
            requestLayout()
        }
    }

    /**
     * Without predictive animations there is no pre-layout pass over positions that may be stale.
     */
    override fun supportsPredictiveItemAnimations(): Boolean = false
}
