/*
 * Wraps FreeItemsAdapter in a vertical RecyclerView inflated from a layout and exposes its list,
 * listeners and selection limit as view properties. Items passed in are cloned and set to a count
 * of zero before reaching the adapter. getSelectedItems reads the picked ones back from the
 * adapter.
 */
package app.cart.freeoffer

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norneno.data.dto.cart.CartItem
import kz.NorneNo.KaragandaRayan.R

class FreeItemsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val adapter = FreeItemsAdapter()

    private val recyclerView: RecyclerView

    /**
     * Forwarded to the adapter, which calls it after every selection change.
     */
    var changeListener: (() -> Unit)? = null
        set(value) {
            field = value
            adapter.changeListener = value
        }

    init {
        inflate(context, R.layout.custom_special_offer_free_items, this)
        recyclerView = findViewById(R.id.special_offer_free_items_list)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)
    }

    var clickListener: ((CartItem) -> Unit)? = null
        set(value) {
            adapter.setItemClickListener(value)
            field = value
        }

    /**
     * Установить список позиций бесплатных предложений спецпредложения
     */
    fun setItems(items: List<CartItem>) {
        // Each item goes through clone(), and every resulting count is then set to 0, so the list
        // always starts with nothing selected.
        val copyItems = ArrayList<CartItem>(items.size)
        items.forEach {
            copyItems.add(it.clone())
        }
        copyItems.forEach {
            it.count = 0
        }
        adapter.setItems(copyItems)
    }

    /**
     * Возвращает выбранные элементы:
     * в режиме "Выбор одной опции" выбранный пункт (он имеет количество больше нуля)
     * или элементы с количеством больше нуля
     */
    fun getSelectedItems(): List<CartItem> {
        return adapter.selectedItems
    }

    /**
     * Максимальное количество бесплатных позиций
     * > 1 (с чекбоксом)
     * 1 (Выбор одной опции)
     */
    var maxItems: Int = 1
        set(value) {
            // Sets the adapter's selectionMode: 1 gives radio rows and other values give counter
            // rows capped at this total. Rows already bound keep their old layout until they are
            // bound again.
            adapter.selectionMode = value
            field = value
        }
}
