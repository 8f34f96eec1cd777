package com.norneno.presentation.base.adapter.diff

import androidx.recyclerview.widget.DiffUtil

/**
 * Compares two snapshots of a list: entries with the same diff id are one row, and that row is
 * rebound when its hash differs.
 */
class DiffItemCallback<T : DiffItem>(
    private val oldItems: List<T>,
    private val newItems: List<T>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldItems.size

    override fun getNewListSize(): Int = newItems.size

    /**
     * Positions index the snapshots given here, so those lists must not change while DiffUtil
     * runs.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition].getDiffId() == newItems[newItemPosition].getDiffId()

    /**
     * Asked only for rows whose ids matched.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition].getHash() == newItems[newItemPosition].getHash()
}
