/*
 * Shows a food's modifier categories in a RecyclerView: a header row first, then one row per
 * category, or a single empty row. updateModifiers builds the new row list on a later handler
 * turn. It carries counts from the rows already shown over to modifiers with the same id, diffs
 * old against new, and then dispatches the changes. Every update, and detaching, cancels pending
 * posts, so only the most recently queued update runs.
 */
package app.feature.modifiers.adapter

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Food
import com.norneno.presentation.base.adapter.diff.DiffItem
import com.norneno.presentation.base.adapter.diff.DiffItemCallback
import com.norneno.presentation.feature.modifiers.view.HeaderModifierItemView
import com.norneno.presentation.feature.modifiers.view.TitleModifierItemView
import com.norneno.presentation.feature.modifiers.view.ModifierView.ModifierChangeListener
import kz.NorneNo.KaragandaRayan.R

class CategoryModifiersAdapter(
    private val food: Food,
    private val modifierListener: ModifierChangeListener,
    private val changeListener: () -> Unit,
    private val needRedrawListener: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The rows currently shown; it is replaced only inside the posted update, between computing
     * the diff and dispatching it.
     */
    private val items = mutableListOf<DiffItem>()

    /**
     * Created without a looper argument, so it uses the constructing thread's looper and every
     * posted update runs on that thread.
     */
    private val handler = Handler()

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when {
            item is CategoryModifierHeader -> VIEW_TYPE_HEADER
            item is CategoryModifierEmpty -> VIEW_TYPE_EMPTY
            else -> VIEW_TYPE_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            VIEW_TYPE_ITEM -> {
                // A row that is not a category item is skipped rather than bound; empty rows have
                // no bind step at all.
                val item = items[position] as? CategoryModifierItem ?: return
                (holder as TitleViewHolder).bind(item.categoryModifiers)
            }

            VIEW_TYPE_HEADER -> {
                (holder as HeaderViewHolder).bind(food)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_HEADER -> HeaderViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_modifier_header, parent, false))

            VIEW_TYPE_ITEM -> TitleViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_modifier_title, parent, false))

            VIEW_TYPE_EMPTY -> EmptyViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_modifier_empty, parent, false))

            else -> TitleViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_modifier_title, parent, false))
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Drops any queued update so it cannot touch the list once the adapter is detached.
        handler.removeCallbacksAndMessages(null)
    }

    fun updateModifiers(modifiers: List<CategoryModifiers>?) {
        // Cancels an update that is still queued, so a quick series of calls ends with only the
        // last list applied.
        handler.removeCallbacksAndMessages(null)
        handler.post {
            val items = mutableListOf<DiffItem>()
            // The header row always comes first and uses the constant 1 as its diff id; the empty
            // row uses 3.
            items.add(CategoryModifierHeader(VIEW_TYPE_HEADER))
            val modifiers = modifiers ?: emptyList()
            if (modifiers.isEmpty()) {
                items.add(CategoryModifierEmpty(VIEW_TYPE_EMPTY))
            } else {
                // The local list shadows the field, so this reads the rows still on screen before
                // they are replaced.
                val currentModifiers = this.items.mapNotNull { it as? CategoryModifierItem }
                        .mapNotNull { it.categoryModifiers }
                // Mutates the new modifiers in place before they are wrapped, so the new rows show
                // the counts already chosen.
                copyFoodCounts(oldModifiers = currentModifiers, newModifiers = modifiers)
                modifiers.forEach { modifier ->
                    items.add(CategoryModifierItem(modifier))
                }
            }

            // The diff needs the old list, so it runs before the field is cleared.
            val diffResult = DiffUtil.calculateDiff(DiffItemCallback(this.items, items))

            this.items.clear()
            this.items.addAll(items)

            // The dispatch runs after the field holds the new rows, so item counts match when the
            // RecyclerView applies the changes.
            diffResult.dispatchUpdatesTo(this)
        }
    }

    // Carries the counts of modifiers already shown over to new modifiers with the same id.
    private fun copyFoodCounts(
        oldModifiers: List<CategoryModifiers>,
        newModifiers: List<CategoryModifiers>
    ) {
        // With nothing shown yet, or nothing new, there are no counts to copy.
        if (newModifiers.isEmpty() || oldModifiers.isEmpty()) {
            return
        }
        // Flattens across all categories and treats a null modifier list as empty, so ids are
        // matched regardless of category.
        val newModifierList = newModifiers.flatMap { it.modifiers ?: emptyList() }
        val oldModifierList = oldModifiers.flatMap { it.modifiers ?: emptyList() }
        newModifierList.forEach { newItem ->
            val oldItem = oldModifierList.firstOrNull { it.id == newItem.id }
            if (oldItem != null) {
                // The first old match wins. Example: old modifier id 7 has count 2, so the new
                // modifier id 7 gets setFoodCount(2); ids with no match keep their own count.
                newItem.setFoodCount(oldItem.count)
            }
        }
    }

    inner class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The inflated layout's root must be a TitleModifierItemView, or this cast throws.
         */
        private val titleView = view as TitleModifierItemView

        fun bind(modifiers: CategoryModifiers) {
            titleView.bind(food, modifiers, modifierListener)
        }
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val headerView = view as HeaderModifierItemView

        fun bind(food: Food) {
            headerView.bind(food)
            // The listeners are set again on each bind, because the header view is reused across
            // binds.
            headerView.changeListener = changeListener
            headerView.needRedrawParametersListener = needRedrawListener
        }
    }

    inner class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object {

        const val VIEW_TYPE_ITEM = 2

        const val VIEW_TYPE_HEADER = 1

        const val VIEW_TYPE_EMPTY = 3
    }
}
