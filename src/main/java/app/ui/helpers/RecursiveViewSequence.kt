/*
 * Walks every descendant of a view, not the view itself, using a stack of child sequences: the
 * current level is iterated, and when it runs out the most recently pushed level resumes.
 */
package app.ui.helpers

import android.view.View
import android.view.ViewGroup

internal class RecursiveViewSequence(private val view: View) : Sequence<View> {

    override fun iterator(): Iterator<View> = when (view) {
        !is ViewGroup -> emptyList<View>().iterator()
        else -> RecursiveIterator(view)
    }

    private class RecursiveIterator(view: View) : Iterator<View> {

        private val stack = arrayListOf(view.children)
        private var current = stack.removeLast().iterator()

        override fun hasNext(): Boolean {
            if (current.hasNext()) return true
            if (stack.isNotNullOrEmpty()) {
                current = stack.removeLast().iterator()
            }
            return current.hasNext()
        }

        override fun next(): View {
            if (!hasNext()) {
                throw NoSuchElementException()
            }
            val child = current.next()
            // Only non-empty groups are pushed, so a popped level has an element and hasNext needs
            // to pop just once.
            if (child is ViewGroup && child.childCount > 0) {
                stack.add(child.children)
            }
            return child
        }
    }
}
