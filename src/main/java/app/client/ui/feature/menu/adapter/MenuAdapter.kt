package app.client.ui.feature.menu.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.domain.Basket
import com.norneno.domain.location.repository.LocationRepository
import com.norneno.presentation.base.view.expandable.callback.AdapterCallback
import com.norneno.presentation.base.view.expandable.position.MenuPosition
import com.norneno.presentation.base.view.list.group.ItemPosition
import com.norneno.presentation.feature.menu.view.BaseCategoryViewHolder
import com.norneno.presentation.feature.menu.view.CustomCategoryViewHolder
import com.norneno.presentation.feature.menu.view.FoodItemView
import com.norneno.presentation.feature.menu.view.PositionedCategoryViewHolder
import kz.NorneNo.KaragandaRayan.R

/**
 * The menu list: category rows, and the foods of the one opened category below its row. While a
 * category is open the list is in selection mode. A search query replaces the tree with the
 * matching foods.
 */
class MenuAdapter(
    private val listener: FoodItemView.Listener,
    private val favorites: LocationRepository,
    @Suppress("UNUSED_PARAMETER") basket: Basket
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_CATEGORY = 0
        private const val TYPE_CUSTOM_CATEGORY = 1
        private const val TYPE_FOOD = 2
        /**
         * No category is open. Any other value is an index into categories.
         */
        private const val NONE = -1
    }

    /**
     * Told when selection mode starts (a category is opened) and ends (all are closed).
     */
    var callback: AdapterCallback? = null

    private var categories: List<CategoryFood> = emptyList()
    private var openedCategory = NONE
    private var query = ""
    private val rows = mutableListOf<Row>()

    val isSelectionMode: Boolean
        get() = openedCategory != NONE

    private sealed class Row {
        class Category(val index: Int, val category: CategoryFood) : Row() {
            var position: ItemPosition = ItemPosition.ALONE
        }

        class FoodRow(val food: Food, val inFavoritesCategory: Boolean) : Row()
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach the adapter until the
     * next call. The opened category stays open while it still exists.
     */
    fun setItems(items: List<CategoryFood>, @Suppress("UNUSED_PARAMETER") animate: Boolean = true) {
        categories = items.toList()
        // Only an index past the new list closes. An index still in range stays open, even if a
        // different category now sits there.
        if (openedCategory >= categories.size) {
            openedCategory = NONE
            callback?.onHide()
        }
        rebuild()
    }

    fun isEmpty(): Boolean = categories.isEmpty()

    /**
     * Opens the category at the given index. The menu has categories and foods only, so only the
     * top level can be opened.
     */
    fun openAt(position: Int, level: MenuPosition) {
        // Other levels and out-of-range indexes are ignored.
        if (level != MenuPosition.GRANDPARENT) return
        if (position !in categories.indices) return
        open(position)
    }

    /**
     * Closes the opened category and leaves selection mode.
     */
    fun collapseAll() {
        if (openedCategory == NONE) return
        openedCategory = NONE
        rebuild()
        callback?.onHide()
    }

    fun filter(text: String) {
        val newQuery = text.trim()
        // Queries are compared after trimming, so extra spaces cause no rebuild. An empty query
        // ends the search.
        if (newQuery == query) return
        query = newQuery
        rebuild()
    }

    /**
     * Redraws the rows of the given food, or every row when food is null.
     */
    fun refreshFood(food: Food?) {
        if (food == null) {
            notifyDataSetChanged()
            return
        }
        // Matched by id, so a food shown in several rows redraws each of them.
        rows.forEachIndexed { index, row ->
            if (row is Row.FoodRow && row.food.id == food.id) notifyItemChanged(index)
        }
    }

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = when (val row = rows[position]) {
        is Row.Category -> if (row.category.customCategory) TYPE_CUSTOM_CATEGORY else TYPE_CATEGORY
        is Row.FoodRow -> TYPE_FOOD
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_FOOD) {
            val view = FoodItemView(parent.context)
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return FoodHolder(view)
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_menu_category, parent, false)
        val holder: BaseCategoryViewHolder =
            if (viewType == TYPE_CUSTOM_CATEGORY) CustomCategoryViewHolder(view) else PositionedCategoryViewHolder(view)
        holder.clickableView.setOnClickListener {
            // Read at tap time. A holder with no position gives null, and the tap is ignored.
            val row = rows.getOrNull(holder.bindingAdapterPosition) as? Row.Category ?: return@setOnClickListener
            toggle(row.index)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = rows[position]) {
            is Row.Category -> {
                val categoryHolder = holder as BaseCategoryViewHolder
                // Set before populate, so the row is drawn with its current open state.
                categoryHolder.isExpanded = row.index == openedCategory
                categoryHolder.populate(row.category, row.position, false)
            }
            is Row.FoodRow -> {
                val foodView = holder.itemView as FoodItemView
                // The favourite state is read from the repository on every bind.
                foodView.bind(row.food, favorites.favorites.contains(row.food.id), row.inFavoritesCategory, listener)
            }
        }
    }

    private fun toggle(index: Int) {
        // Tapping the open category closes it. Tapping another one switches to it.
        if (openedCategory == index) collapseAll() else open(index)
    }

    private fun open(index: Int) {
        val wasSelection = isSelectionMode
        openedCategory = index
        rebuild()
        // onShow fires only when selection mode starts, not when switching categories.
        if (!wasSelection) callback?.onShow()
    }

    private fun rebuild() {
        rows.clear()
        // While searching, category rows are hidden. openedCategory is kept, so clearing the query
        // shows the same category open again.
        if (query.isNotEmpty()) {
            // A food listed in several categories (such as favourites) is shown once.
            val shown = HashSet<Int>()
            // Names match without regard to case, and a food with no name never matches.
            categories.forEach { category ->
                category.foods.orEmpty().forEach { food ->
                    if (food.name?.contains(query, ignoreCase = true) == true && shown.add(food.id)) {
                        rows += Row.FoodRow(food, false)
                    }
                }
            }
        } else {
            categories.forEachIndexed { index, category ->
                rows += Row.Category(index, category)
                if (index == openedCategory) {
                    // Foods under a custom category are bound with inFavoritesCategory set.
                    category.foods.orEmpty().forEach { rows += Row.FoodRow(it, category.customCategory) }
                }
            }
            assignPositions()
        }
        notifyDataSetChanged()
    }

    /**
     * Consecutive category rows of the same kind form one rounded group; a row with foods below it
     * ends its group.
     */
    private fun assignPositions() {
        rows.forEachIndexed { index, row ->
            if (row !is Row.Category) return@forEachIndexed
            // Example: normal A, B, C with B open gives A FIRST and B LAST. C is ALONE, because
            // food rows sit before it.
            val hasPrevious = (rows.getOrNull(index - 1) as? Row.Category)?.category?.customCategory == row.category.customCategory
            val hasNext = (rows.getOrNull(index + 1) as? Row.Category)?.category?.customCategory == row.category.customCategory
            row.position = when {
                hasPrevious && hasNext -> ItemPosition.INSIDE
                hasPrevious -> ItemPosition.LAST
                hasNext -> ItemPosition.FIRST
                else -> ItemPosition.ALONE
            }
        }
    }

    private class FoodHolder(view: FoodItemView) : RecyclerView.ViewHolder(view)
}
