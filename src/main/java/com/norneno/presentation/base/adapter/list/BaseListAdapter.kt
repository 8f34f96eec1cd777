package com.norneno.presentation.base.adapter.list

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.norneno.presentation.base.adapter.diff.DiffItem

/**
 * BaseAdapter with animated updates and optional single selection.
 *
 * updateItems compares the old and new rows (by DiffItem id and hash when the rows are DiffItems,
 * by equals otherwise) and dispatches only the changes, so RecyclerView animates them; with
 * animations disabled the whole list is rebound instead.
 *
 * Selection is off by default. When enabled, a tap on a row marks it as the selected one
 * (itemView.isSelected), so it must not be enabled by adapters whose holders set their own
 * click listener on the row.
 */
abstract class BaseListAdapter<T, VH : RecyclerView.ViewHolder> : BaseAdapter<T, VH>() {

    private var animationsEnabled = true
    private var selectionEnabled = false
    /**
     * An index into items; NO_POSITION means nothing is selected.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    fun enableAnimations(enabled: Boolean) {
        animationsEnabled = enabled
    }

    fun enableSelection(enabled: Boolean) {
        selectionEnabled = enabled
        // Rebinds the old row so its selected look is cleared.
        if (!enabled && selectedPosition != RecyclerView.NO_POSITION) {
            val previous = selectedPosition
            selectedPosition = RecyclerView.NO_POSITION
            notifyItemChanged(previous)
        }
    }

    override fun setItems(list: List<T>?) {
        // A full replace drops the selection, since the old index may now point at a different
        // row.
        selectedPosition = RecyclerView.NO_POSITION
        super.setItems(list)
    }

    /**
     * Replaces the rows, notifying only what changed when animations are enabled.
     */
    fun updateItems(list: List<T>?) {
        if (!animationsEnabled) {
            setItems(list)
            return
        }
        // Copied because items is the live backing list, which replaceItems clears while the diff
        // result still holds this callback.
        val oldItems = ArrayList(items)
        val newItems = list ?: emptyList()
        // Runs on the calling thread; its cost grows with both list sizes.
        val result = DiffUtil.calculateDiff(ListDiff(oldItems, newItems))
        // Stored before dispatching, so binds triggered by the dispatch read the new rows.
        replaceItems(newItems)
        // The index is kept even if rows moved and is cleared only past the end. Example:
        // selection 4 with 3 new rows becomes NO_POSITION.
        if (selectedPosition >= newItems.size) selectedPosition = RecyclerView.NO_POSITION
        result.dispatchUpdatesTo(this)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        super.onBindViewHolder(holder, position)
        if (selectionEnabled) {
            // Set on every bind, since recycled holders keep the state of their previous row.
            holder.itemView.isSelected = position == selectedPosition
            // Replaces any click listener the holder set on itemView.
            holder.itemView.setOnClickListener {
                val clicked = holder.bindingAdapterPosition
                if (clicked == RecyclerView.NO_POSITION) return@setOnClickListener
                val previous = selectedPosition
                selectedPosition = clicked
                if (previous != RecyclerView.NO_POSITION) notifyItemChanged(previous)
                notifyItemChanged(clicked)
            }
        }
    }

    private class ListDiff<T>(private val oldItems: List<T>, private val newItems: List<T>) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldItems.size

        override fun getNewListSize(): Int = newItems.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldItems[oldItemPosition]
            val new = newItems[newItemPosition]
            // Rows that are not DiffItems use equals for both checks, so an edited row counts as
            // removed and inserted.
            return if (old is DiffItem && new is DiffItem) old.getDiffId() == new.getDiffId() else old == new
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldItems[oldItemPosition]
            val new = newItems[newItemPosition]
            return if (old is DiffItem && new is DiffItem) old.getHash() == new.getHash() else old == new
        }
    }
}
