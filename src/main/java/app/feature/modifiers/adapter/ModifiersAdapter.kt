/*
 * Lists one category's modifiers for a food and picks every row's layout from the category's
 * select type. Every row view gets one shared notify listener. When any row fires it, redrawAll
 * refreshes each row currently held by the attached RecyclerView, so a choice in one row can
 * update the others. The RecyclerView reference is kept only while the adapter is attached.
 */
package app.feature.modifiers.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Modifier
import com.norneno.data.dto.foods.SelectType
import com.norneno.presentation.feature.modifiers.view.ModifierView
import com.norneno.presentation.feature.modifiers.view.ModifierView.ModifierChangeListener
import com.norneno.uikit.recyclerlist.RecyclerListAdapter
import kz.NorneNo.KaragandaRayan.R

class ModifiersAdapter(
    private val food: Food,
    private val categoryModifiers: CategoryModifiers,
    private val listener: ModifierChangeListener
) :
        RecyclerListAdapter<Modifier, ModifiersAdapter.ModifierViewHolder>(categoryModifiers.modifiers) {

    private var recyclerView: RecyclerView? = null

    /**
     * The type depends only on selectType, so every row shares it. Both unlimited kinds map to 2
     * and use the same layout.
     */
    override fun getItemViewType(position: Int): Int = when (categoryModifiers.selectType) {
        SelectType.ALL_ONE -> 0
        SelectType.ONE_ONE -> 1
        SelectType.ALL_UNLIMITED -> 2
        SelectType.ONE_UNLIMITED -> 2
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    /**
     * A single lambda instance is shared by all holders; any of them can trigger a refresh of
     * every visible row.
     */
    private val notifyListener = {
        redrawAll()
    }

    private fun redrawAll() {
        (0 until itemCount).forEach {
            redrawItem(it)
        }
    }

    /**
     * An unknown type falls back to the layout for type 0.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModifierViewHolder {
        val resId = when (viewType) {
            0 -> R.layout.list_one_all_item_modifiers
            1 -> R.layout.list_one_item_modifiers
            2 -> R.layout.list_item_modifiers
            else -> R.layout.list_one_all_item_modifiers
        }
        return ModifierViewHolder(LayoutInflater.from(parent.context)
                .inflate(resId, parent, false))
    }

    override fun bindItem(holder: ModifierViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    private fun redrawItem(position: Int) {
        // Returns null for positions that are not laid out, so off-screen rows are skipped and get
        // current state when they are next bound.
        val holder = recyclerView?.findViewHolderForAdapterPosition(position)
        if (holder is ModifierViewHolder) {
            (holder.itemView as ModifierView).refresh()
        }
    }

    inner class ModifierViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val modifierView = view as ModifierView

        /**
         * Set once per holder at creation, not on each bind.
         */
        init {
            modifierView.setNotifyListener(notifyListener)
        }

        fun bind(modifier: Modifier) {
            modifierView.bind(food, categoryModifiers, modifier, listener)
        }
    }
}
