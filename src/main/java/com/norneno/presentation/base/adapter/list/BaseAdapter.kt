package com.norneno.presentation.base.adapter.list

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView adapter over a plain list. Subclasses create and bind their holders through
 * onCreateItemViewHolder and onBindItemViewHolder and read rows with getItem.
 */
abstract class BaseAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    /**
     * An owned copy: changing a list after passing it in shows nothing until the next set.
     */
    private val itemList = ArrayList<T>()

    /**
     * The rows shown now, in order.
     */
    val items: List<T>
        get() = itemList

    abstract fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): VH

    abstract fun onBindItemViewHolder(holder: VH, position: Int)

    /**
     * Replaces every row; null clears the list.
     */
    open fun setItems(list: List<T>?) {
        itemList.clear()
        list?.let { itemList.addAll(it) }
        // Rebinds every row without animation. BaseListAdapter.updateItems is the animated path.
        notifyDataSetChanged()
    }

    /**
     * Throws for a position outside 0 until itemCount.
     */
    fun getItem(position: Int): T = itemList[position]

    override fun getItemCount(): Int = itemList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        onCreateItemViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: VH, position: Int) {
        onBindItemViewHolder(holder, position)
    }

    /**
     * Swaps the stored rows without notifying; the caller dispatches the change itself.
     */
    protected fun replaceItems(list: List<T>?) {
        // Until the caller dispatches the change, RecyclerView still assumes the old rows and
        // count.
        itemList.clear()
        list?.let { itemList.addAll(it) }
    }
}
