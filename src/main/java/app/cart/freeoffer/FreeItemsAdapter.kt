/*
 * Shows the free items of a special offer in a RecyclerView and lets the user pick them, either as
 * a single radio choice when selectionMode is 1 or with per-row counters otherwise. The selection
 * lives in each CartItem's count, so selectedItems just filters counts above zero. Every click or
 * counter change edits those counts, calls changeListener, then rebinds every created holder. This
 * refreshes state shared by all rows, such as the remaining allowance and the radio highlight.
 * setItems swaps the list through a DiffUtil result and clears the radio choice.
 */
package app.cart.freeoffer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.helpers.getAccentColor
import app.ui.helpers.getThemeColor
import app.ui.helpers.hide
import app.ui.helpers.setVisible
import app.ui.helpers.show
import com.norneno.data.dto.cart.CartItem
import com.norneno.presentation.base.adapter.diff.DiffItemCallback
import com.norneno.presentation.base.view.CounterView
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.base.BaseImageView
import com.norneno.presentation.base.view.base.BaseTextView
import com.norneno.presentation.utils.ResourceUtils
import kz.NorneNo.KaragandaRayan.R

/**
 * Адаптер для списка бесплатных предложений спецпредложения
 *
 */
class FreeItemsAdapter : RecyclerView.Adapter<FreeItemsAdapter.FreeItemViewHolder>() {

    /**
     * Модели
     */
    private val items = mutableListOf<CartItem>()

    /**
     * Вью холдеры
     */
    private val viewHolders = ArrayList<FreeItemViewHolder>()

    /**
     * Коллбек на какие-то действия пользователя
     */
    var changeListener: (() -> Unit)? = null

    /**
     * Режим выбора бесплатного товара
     * >1 - позиций (чекбокс)
     * 1 - одна позиция (радио)
     */
    var selectionMode: Int = 1

    /**
     * Adapter index of the radio-selected row in single mode, or -1 when nothing is chosen; each
     * holder compares it with its own adapterPosition when binding.
     */
    private var selectedPosition: Int = -1

    /**
     * Only exactly 1 means radio mode; any other value gives counter rows, with selectionMode used
     * as the cap on the total count.
     */
    private fun isSingleSelectionMode() = selectionMode == 1

    /**
     * Получить список выбранных позиций (выбранный пункт в режиме "Выбор одной опции"
     * или элементы с количеством больше нуля)
     */
    val selectedItems
        get() = items.filter {
            it.count > 0
        }

    fun setItems(newItems: List<CartItem>) {
        // The diff is computed against the old contents before they are replaced, because items is
        // the same mutable list the adapter reads from.
        val diffResult = DiffItemCallback(items, newItems).run {
            DiffUtil.calculateDiff(this)
        }
        items.clear()
        items.addAll(newItems)
        // A new list starts with no radio choice; an earlier one would point at another row.
        selectedPosition = -1
        // Dispatching after the swap lets RecyclerView rebind the changed rows from the new
        // contents.
        diffResult.dispatchUpdatesTo(this)
    }

    fun setItemClickListener(function: ((CartItem) -> Unit)?) {
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FreeItemViewHolder {
        return FreeItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_special_offer_free,
                parent,
                false
            )
        ).also {
            // Every inflated holder is kept so rebindVisibleHolders can reach it; nothing here
            // removes holders from this list.
            viewHolders.add(it)
        }
    }

    override fun onBindViewHolder(holder: FreeItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Rebinds each created holder in place instead of notifying the adapter. Detached or recycled
     * holders report a negative adapterPosition and fail the range check, so only rows mapped to a
     * current item are redrawn.
     */
    fun rebindVisibleHolders() {
        viewHolders.forEach { holder ->
            if (holder.adapterPosition >= 0 && holder.adapterPosition < items.size) {
                holder.bind(items[holder.adapterPosition])
            }
        }
    }

    /**
     * Total units picked across all items; e.g. counts 1, 0, 2 give 3, which is then compared with
     * selectionMode as the cap.
     */
    private fun sumItemCounts(): Int {
        return items.sumBy { it.count }
    }

    inner class FreeItemViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val imageView: WebImageView = itemView.findViewById(R.id.item_free_image)
        private val nameView: BaseTextView = itemView.findViewById(R.id.item_free_name)
        private val descriptionView: BaseTextView = itemView.findViewById(R.id.item_free_description)
        private val weightView: BaseTextView = itemView.findViewById(R.id.item_free_weight)
        private val dividerView = itemView.findViewById<View>(R.id.item_free_divider)
        private val counterView = itemView.findViewById<CounterView>(R.id.item_free_count)
        private val selectedView = itemView.findViewById<BaseImageView>(R.id.item_free_radiobutton)
        /**
         * Radio icon tint for an unselected row; the accent color below marks the selected one.
         */
        private val emptyIconColor by lazy { itemView.context.getThemeColor(R.attr.colorEmptyIconMain) }
        private val defaultIconColor by lazy { itemView.context.getAccentColor() }

        /**
         * Item last bound to this holder; the click and counter listeners set up in init act on
         * it, so they do nothing before the first bind.
         */
        private var item: CartItem? = null

        init {
            itemView.setOnClickListener {
                item?.let { item ->
                    if (!isSingleSelectionMode()) {
                        // Counter mode: a row click toggles the item between 0 and 1, and counts
                        // above 1 are left as they are while the listener still fires. The return
                        // keeps the radio logic below from running.
                        if (item.count == 0) {
                            item.count = 1
                            rebindVisibleHolders()
                        } else if (item.count == 1) {
                            item.count = 0
                            rebindVisibleHolders()
                        }
                        changeListener?.invoke()
                        return@let
                    }
                    // Radio mode: all counts are reset first, so at most one item ends with count
                    // 1.
                    items.forEach {
                        it.count = 0
                    }
                    // Clicking the selected row again clears the choice; e.g. with row 2 selected,
                    // a second click on it sets selectedPosition to -1 and its count to 0, while a
                    // click on row 0 moves the selection there.
                    if (selectedPosition == adapterPosition) {
                        selectedPosition = -1
                        item.count = 0
                    } else {
                        selectedPosition = adapterPosition
                        item.count = 1
                    }
                    // Tints this row at once; the rebind below then refreshes the others,
                    // including the row selected before.
                    updateSelectedColor(selectedPosition == adapterPosition)
                    changeListener?.invoke()
                    rebindVisibleHolders()
                }
            }

            imageView.background = ResourceUtils.createBackground(itemView.context)
            counterView.setListener(object : CounterView.CounterListener {
                override fun onDecrement() {
                    item?.decCount()
                    changeListener?.invoke()
                    rebindVisibleHolders()
                }

                override fun onIncrement() {
                    // Enforces the cap across all rows: with selectionMode 3 the increment is
                    // ignored when the counts already sum to 3, and goes through at 2.
                    if (sumItemCounts() >= selectionMode) return
                    item?.incCount()
                    changeListener?.invoke()
                    rebindVisibleHolders()
                }
            })
        }

        /**
         * Fills the row from the item, then applies state that depends on the mode. Because it
         * reads adapter-wide state (selectedPosition and the total count), every holder is rebound
         * after any change.
         */
        fun bind(newItem: CartItem) {
            item = newItem
            imageView.loadImage(newItem.image, showLoader = true)
            nameView.text = newItem.name
            descriptionView.setVisible(newItem.description.isNotEmpty())
            descriptionView.text = newItem.description
            weightView.text = newItem.chosenParameter.fullDescription
            counterView.count = newItem.count

            // The divider is hidden only under the final row.
            if (adapterPosition == itemCount - 1) {
                dividerView.hide()
            } else {
                dividerView.show()
            }

            counterView.setVisible(!isSingleSelectionMode())
            selectedView.setVisible(isSingleSelectionMode())
            // Radio rows stay clickable at all times; counter rows get their enabled state from
            // updateCounter.
            if (isSingleSelectionMode()) {
                updateSelectedColor(adapterPosition == selectedPosition)
                itemView.isEnabled = true
            } else {
                updateCounter()
            }
        }

        private fun updateCounter() {
            item?.let {

                // True while the total is under the cap. E.g. with selectionMode 2 and one unit
                // picked there is room; at two, the increment button and the row click are
                // disabled on every row once all holders are rebound.
                val hasFreeItem = sumItemCounts() < selectionMode
                counterView.setIncrementEnabled(hasFreeItem)
                // Decrement is offered only when this item has something to remove.
                counterView.setDecrementEnabled(it.count > 0)
                itemView.isEnabled = hasFreeItem
            }
        }

        private fun updateSelectedColor(isSelected: Boolean) {
            selectedView.setImageColor(if (isSelected) defaultIconColor else emptyIconColor)
        }
    }
}
