/*
 * Shows each string in the platform's one-line row, with BaseListAdapter holding the rows. Each
 * holder sets its click listener once, when it is created, and reads the adapter's callback only
 * at tap time. So setOnItemClickListener also takes effect for rows already on screen, and passing
 * null turns taps off.
 */
package com.norneno.presentation.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norneno.presentation.base.adapter.list.BaseListAdapter

/**
 * One-line text rows; a tap reports the row's position.
 */
class SimpleStringAdapter : BaseListAdapter<String, SimpleStringAdapter.StringViewHolder>() {

    private var onItemClick: ((Int) -> Unit)? = null

    fun setOnItemClickListener(listener: ((Int) -> Unit)?) {
        onItemClick = listener
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): StringViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false)
        return StringViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: StringViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class StringViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val textView: TextView = view.findViewById(android.R.id.text1)

        init {
            val outValue = android.util.TypedValue()
            if (view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)) {
                view.setBackgroundResource(outValue.resourceId)
            }
            view.setOnClickListener {
                // The position is read at tap time rather than bind time, so a row moved by
                // updateItems reports where it is now; NO_POSITION, as during a removal, is
                // ignored.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) onItemClick?.invoke(position)
            }
        }

        fun bind(text: String) {
            textView.text = text
        }
    }
}
