/*
 * Shows a list of food labels as coloured pills. setItems replaces the adapter's own copy of the
 * list and redraws every row. onCreateViewHolder builds each row as a text view in code, with no
 * layout file. LabelViewHolder.bind then fills in the name and a newly made rounded background in
 * the label's colour.
 */
package app.ui.labels

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.helpers.dpToPx
import app.ui.helpers.getAccentColor
import com.norneno.data.dto.foods.Label
import kz.NorneNo.KaragandaRayan.R

/**
 * Food labels ("new", "spicy"...) as small pills in the label's own colour; a label without a
 * valid colour uses the accent colour.
 */
class LabelAdapter : RecyclerView.Adapter<LabelAdapter.LabelViewHolder>() {

    private val items = ArrayList<Label>()

    /**
     * The labels are copied into items, so later changes to the caller's list do not reach the
     * adapter until the next call.
     */
    fun setItems(items: List<Label>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder {
        val context = parent.context
        val textView: TextView = AppCompatTextView(context)
        TextViewCompat.setTextAppearance(textView, R.style.TextSecondary)
        val horizontal = context.resources.getDimensionPixelSize(R.dimen.spacing_small)
        val vertical = context.resources.getDimensionPixelSize(R.dimen.padding_little) / 2
        textView.setPadding(horizontal, vertical, horizontal, vertical)
        // This comes after the text appearance so that white overrides any text colour the style
        // sets.
        textView.setTextColor(Color.WHITE)
        textView.maxLines = 1
        textView.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return LabelViewHolder(textView)
    }

    override fun onBindViewHolder(holder: LabelViewHolder, position: Int) {
        holder.bind(items[position])
    }

    class LabelViewHolder(private val textView: TextView) : RecyclerView.ViewHolder(textView) {

        fun bind(label: Label) {
            val context = textView.context
            textView.text = label.name
            // A null colour goes straight to the accent colour. A string that Color.parseColor
            // cannot read, such as "#12", throws IllegalArgumentException and also falls back to
            // the accent colour.
            val color = try {
                label.color?.let { Color.parseColor(it) } ?: context.getAccentColor()
            } catch (e: IllegalArgumentException) {
                context.getAccentColor()
            }
            // Each bind makes a new drawable, so recycled holders do not share one background
            // object.
            textView.background = GradientDrawable().apply {
                cornerRadius = context.dpToPx(CORNER_DP).toFloat()
                setColor(color)
            }
        }
    }

    private companion object {
        const val CORNER_DP = 12
    }
}
