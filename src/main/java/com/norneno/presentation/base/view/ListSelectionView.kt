/*
 * Builds a vertical sheet body in code: a square arrow at the top and a RecyclerView that takes
 * all remaining height below it. setItems sends the arrow's tap to the caller and installs a fresh
 * adapter that holds the list, the selected value and both callbacks. The adapter compares each
 * entry to the selected value to style it, and reports taps through the holder's current adapter
 * position. Nothing is listed until setItems is called, and each call replaces the earlier
 * listener and adapter.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.helpers.getAccentColor
import app.ui.helpers.getThemeColor
import kz.NorneNo.KaragandaRayan.R

/**
 * Content of a choose-one sheet: an arrow that closes it, then the entries, the current one
 * marked in the accent colour.
 */
class ListSelectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val arrowView = ArrowView(context)
    private val recyclerView = RecyclerView(context)

    init {
        orientation = VERTICAL
        val spacing = resources.getDimensionPixelSize(R.dimen.spacing_big)
        // The arrow box is square, twice the big spacing on each side, and sits half a spacing
        // below the top edge.
        val arrowSize = resources.getDimensionPixelSize(R.dimen.spacing_big) * 2
        arrowView.setImageResource(R.drawable.ic_arrow_down)
        arrowView.setColorFilter(context.getThemeColor(R.attr.colorMainTextLight))
        arrowView.scaleType = android.widget.ImageView.ScaleType.CENTER_INSIDE
        addView(arrowView, LayoutParams(arrowSize, arrowSize).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            topMargin = spacing / 2
        })
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Height 0 with weight 1 lets the list fill whatever height the arrow leaves, so the list
        // scrolls inside that space.
        addView(recyclerView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
    }

    /**
     * Shows items, marking selected; label gives each entry's text. A tap on an entry calls
     * onSelect with it, a tap on the arrow calls onArrowClick.
     */
    fun <T> setItems(
        items: List<T>,
        selected: T,
        label: (T) -> String = { it.toString() },
        onArrowClick: () -> Unit,
        onSelect: (T) -> Unit
    ) {
        arrowView.setOnClickListener { onArrowClick() }
        // A new adapter is made on every call, so the marked entry is fixed at this moment; to
        // move the mark, call setItems again.
        recyclerView.adapter = SelectionAdapter(items, selected, label, onSelect)
    }

    private class SelectionAdapter<T>(
        private val items: List<T>,
        private val selected: T,
        private val label: (T) -> String,
        private val onSelect: (T) -> Unit
    ) : RecyclerView.Adapter<SelectionAdapter.EntryHolder>() {

        class EntryHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntryHolder {
            val context = parent.context
            val textView = AppCompatTextView(context)
            TextViewCompat.setTextAppearance(textView, R.style.TextMain)
            val spacing = context.resources.getDimensionPixelSize(R.dimen.spacing_big)
            textView.setPadding(spacing, spacing, spacing, spacing)
            textView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val outValue = TypedValue()
            /**
             * Gives each row the theme's touch feedback background; if the theme does not resolve
             * the attribute, the row keeps no background.
             */
            if (context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)) {
                textView.setBackgroundResource(outValue.resourceId)
            }
            return EntryHolder(textView)
        }

        override fun onBindViewHolder(holder: EntryHolder, position: Int) {
            val item = items[position]
            val context = holder.textView.context
            // == uses equals, so every entry equal to selected is marked, and duplicates in items
            // are all shown bold.
            val isSelected = item == selected
            holder.textView.text = label(item)
            holder.textView.setTypeface(null, if (isSelected) Typeface.BOLD else Typeface.NORMAL)
            holder.textView.setTextColor(
                if (isSelected) context.getAccentColor() else context.getThemeColor(R.attr.colorMainText)
            )
            holder.textView.setOnClickListener {
                // The position is read when the tap happens, not captured at bind time, so a moved
                // holder reports the right entry; NO_POSITION, for a holder being removed, drops
                // the tap.
                val current = holder.bindingAdapterPosition
                if (current != RecyclerView.NO_POSITION) onSelect(items[current])
            }
        }

        override fun getItemCount(): Int = items.size
    }
}
