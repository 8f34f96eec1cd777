package app.ui.helpers

import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView

/**
 * Runs action once, right after the view is next drawn (posted, so the draw pass is not
 * disturbed by layout changes the action makes).
 */
fun View.doOnDraw(action: () -> Unit) {
    val view = this
    val listener = object : ViewTreeObserver.OnDrawListener {
        // Guards against a second draw that comes before the posted action has run, so the action
        // runs only once.
        private var done = false

        override fun onDraw() {
            if (done) return
            done = true
            val observer = this
            // Posting moves both the removal and the action past the current draw. If the view was
            // re-attached in between, isAlive skips the stale observer, which would otherwise
            // throw IllegalStateException.
            view.post {
                // A draw listener may not be removed while the draw is dispatched.
                if (view.viewTreeObserver.isAlive) view.viewTreeObserver.removeOnDrawListener(observer)
                action()
            }
        }
    }
    viewTreeObserver.addOnDrawListener(listener)
}

/**
 * True when the adapter is missing or has no rows.
 */
fun isAdapterEmpty(adapter: RecyclerView.Adapter<*>?): Boolean = adapter == null || adapter.itemCount == 0

/**
 * Measures and lays out the view and everything in it again, for example after the configuration
 * or the content changed under views that keep their old size.
 */
fun refreshLayout(view: View) {
    // forceLayout clears each child's cached measure. Otherwise requestLayout on the parent alone
    // would let children keep their old size.
    view.descendants.forEach { it.forceLayout() }
    view.forceLayout()
    view.requestLayout()
    view.invalidate()
}
