/*
 * Yields the direct children of a view as a lazy sequence; a non-group view yields nothing, and
 * each iteration fails fast if the child count changes.
 */
package app.ui.helpers

import android.view.View
import android.view.ViewGroup
import java.util.ConcurrentModificationException

internal class ChildViewSequence(private val view: View) : Sequence<View> {

    override fun iterator() = when (view) {
        !is ViewGroup -> emptyList<View>().iterator()
        else -> ChildIterator(view)
    }

    private class ChildIterator(private val group: ViewGroup) : Iterator<View> {

        /**
         * Count captured when iteration starts; hasNext compares it with the live count, so adding
         * or removing children mid-loop throws.
         */
        private val childCount = group.childCount
        private var index = 0

        private fun checkNotModified() {
            if (childCount != group.childCount) {
                throw ConcurrentModificationException()
            }
        }

        override fun hasNext(): Boolean {
            checkNotModified()
            return index < childCount
        }

        override fun next(): View {
            if (!hasNext()) {
                throw NoSuchElementException()
            }
            return group.getChildAt(index++)
        }
    }
}
