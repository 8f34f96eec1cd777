package com.norneno.uikit.recyclerlist

import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter over a fixed list given at construction (null means empty). Subclasses create their
 * holders and bind each row in bindItem.
 */
abstract class RecyclerListAdapter<T, VH : RecyclerView.ViewHolder>(items: List<T>?) : RecyclerView.Adapter<VH>() {

    /**
     * A copy, so later changes to the caller's list are not seen, and the count matches the rows
     * the adapter was built with.
     */
    private val items: List<T> = items?.toList() ?: emptyList()

    abstract fun bindItem(holder: VH, position: Int)

    /**
     * Throws IndexOutOfBoundsException outside 0 until itemCount.
     */
    fun getItem(position: Int): T = items[position]

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        bindItem(holder, position)
    }
}
