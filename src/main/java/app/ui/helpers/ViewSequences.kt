/*
 * Extension entry points for lazy child and descendant traversal.
 */
package app.ui.helpers

import android.view.View

val View.descendants: Sequence<View>
    get() = RecursiveViewSequence(this)

val View.children: Sequence<View>
    get() = ChildViewSequence(this)
