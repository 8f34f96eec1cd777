/*
 * Shows the basket as a RecyclerView with three kinds of row: one per cart item, then a promo-code
 * row, then a totals row built in code. reload asks SpecialOffersManager to apply offers for the
 * basket's bonuses and pickup mode. Only in that request's completion does it copy basket.items
 * and redraw, so items are shown after the offers have been laid onto them. Item rows pass
 * quantity and delete taps to BasketItemCallbacks. The promo row keeps its text in the adapter's
 * promoText across rebinds, and the totals row recomputes its sums from the basket on every bind.
 */
package app.basket.adapter

import android.graphics.Paint
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.helpers.addTextChangeListener
import app.ui.helpers.dpToPx
import app.ui.helpers.formatWithTemplate
import app.ui.helpers.getThemeColor
import app.ui.helpers.hide
import app.ui.helpers.hideKeyboard
import app.ui.helpers.setVisible
import app.ui.helpers.show
import com.norneno.data.dto.cart.CartItem
import com.norneno.domain.Basket
import com.norneno.domain.offers.BonusCalculator
import com.norneno.domain.offers.CartDiscountCalculator
import com.norneno.domain.offers.SpecialOffersManager
import com.norneno.presentation.base.view.CounterView
import com.norneno.presentation.base.view.ProgressView
import com.norneno.presentation.feature.basket.view.adapter.BasketItemCallbacks
import kz.NorneNo.KaragandaRayan.R

/**
 * The basket list: one row per cart item (quantity, removal, price and the offers applied to it),
 * then the promo code field and the order totals. Rows are re-read from the basket on reload, once
 * the offers are laid onto the items as the basket is now.
 */
class BasketAdapter(
    private val basket: Basket,
    private val manager: SpecialOffersManager,
    private val callbacks: BasketItemCallbacks
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These are view type ids. The promo and totals rows sit at fixed positions right after the
     * last item.
     */
    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_PROMO = 1
        private const val TYPE_TOTAL = 2
        // Starts with the basket screen's tag, so the screen's cancelCallbacks drops these too.
        private const val OFFERS_TAG = "BasketFragment.adapter"
    }

    /**
     * A snapshot copied in reload. It stays empty until the first reload completes, and until then
     * the list has no rows.
     */
    private var items: List<CartItem> = emptyList()
    /**
     * The promo text as typed, written by the field's listener. Keeping it here lets it survive
     * the row being recycled.
     */
    private var promoText = ""

    /**
     * The promo field and the totals are shown only while the basket has items. A promo code that
     * the basket now holds is cleared from the field. Applying the offers tells the basket's
     * listeners nothing, so it sets off no further reload.
     */
    @Suppress("UNUSED_PARAMETER")
    fun reload(animate: Boolean = true) {
        manager.applyOffers(basket.bonuses, basket.isPickup, OFFERS_TAG) {
            items = basket.items.toList()
            // A code the basket now accepts as valid is cleared, so the field empties after a
            // successful apply. A code the basket rejects stays in the field for editing.
            if (promoText.isNotEmpty() && basket.isPromoValid(promoText)) promoText = ""
            notifyDataSetChanged()
        }
    }

    /**
     * With 3 items the count is 5: positions 0 to 2 are items, 3 is the promo row and 4 the
     * totals. An empty basket shows no rows, not even the promo field.
     */
    override fun getItemCount(): Int = if (items.isEmpty()) 0 else items.size + 2

    override fun getItemViewType(position: Int): Int = when (position) {
        items.size -> TYPE_PROMO
        items.size + 1 -> TYPE_TOTAL
        else -> TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_PROMO -> PromoHolder(inflater.inflate(R.layout.list_item_basket_promo, parent, false))
            // The totals container is built in code with 16 dp padding at the sides and bottom and
            // 8 dp at the top. TotalHolder fills it with lines on bind.
            TYPE_TOTAL -> TotalHolder(LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val padding = context.dpToPx(16)
                setPadding(padding, padding / 2, padding, padding)
            })
            else -> ItemHolder(inflater.inflate(R.layout.list_item_basket, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemHolder -> holder.bind(items[position])
            is PromoHolder -> holder.bind()
            is TotalHolder -> holder.bind()
        }
    }

    /**
     * Listeners are attached once in init and read the current item, so a recycled holder acts on
     * whatever item it last bound.
     */
    private inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val nameView: TextView = view.findViewById(R.id.basket_item_name)
        private val descriptionView: TextView = view.findViewById(R.id.basket_item_description)
        private val offersView: TextView = view.findViewById(R.id.basket_item_offers)
        private val priceView: TextView = view.findViewById(R.id.basket_item_price)
        private val oldPriceView: TextView = view.findViewById(R.id.basket_item_old_price)
        private val counterView: CounterView = view.findViewById(R.id.basket_item_count)
        private val deleteView: View = view.findViewById(R.id.basket_item_delete)
        /**
         * Null until the first bind, so taps before then do nothing.
         */
        private var item: CartItem? = null

        init {
            // The old price is drawn crossed out.
            oldPriceView.paintFlags = oldPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            counterView.setListener(object : CounterView.CounterListener {
                override fun onDecrement() {
                    item?.let { callbacks.onItemDecrease(it) }
                }

                override fun onIncrement() {
                    item?.let { callbacks.onItemIncrease(it) }
                }
            })
            deleteView.setOnClickListener { item?.let { callbacks.onItemDelete(it) } }
        }

        fun bind(cartItem: CartItem) {
            item = cartItem
            nameView.text = cartItem.name
            val description = cartItem.chosenParameter.fullDescription
            descriptionView.text = description ?: ""
            // The description is hidden when it is null or empty.
            descriptionView.setVisible(!description.isNullOrEmpty())

            // One line per offer applied to the chosen parameter, each described for the line's
            // quantity.
            val offers = cartItem.chosenParameter.specialOffers
                .joinToString("\n") { SpecialOffersManager.describeCartOffer(it, cartItem.count) }
            offersView.text = offers
            offersView.setVisible(offers.isNotEmpty())

            // A free item from an offer has a fixed quantity and no price.
            if (cartItem.isFreeItem) {
                priceView.setText(R.string.basket_free_item)
                oldPriceView.hide()
                counterView.hide()
            } else {
                // Payable is the price after offers, and the full price is for the whole quantity.
                val payable = BonusCalculator.itemPayable(cartItem)
                val fullPrice = BonusCalculator.itemPrice(cartItem, cartItem.count)
                priceView.text = payable.formatWithTemplate()
                oldPriceView.text = fullPrice.formatWithTemplate()
                // The crossed-out price appears only when it exceeds the payable amount by more
                // than 0.001. For example, 1000 against 800 shows both prices, while equal values
                // hide the old one.
                oldPriceView.setVisible(fullPrice - payable > 0.001)
                counterView.show()
                counterView.count = cartItem.count
                // The line is removed with the delete button, so the counter stops at one.
                counterView.setDecrementEnabled(cartItem.count > 1)
            }
        }
    }

    /**
     * The holder passes itself to onPromoCodeApply as the ProgressView, so the callback can lock
     * the field and show the spinner while the code is checked.
     */
    private inner class PromoHolder(view: View) : RecyclerView.ViewHolder(view), ProgressView {
        private val input: EditText = view.findViewById(R.id.basket_promo_input)
        private val applyButton: View = view.findViewById(R.id.basket_promo_apply)
        private val progress: View = view.findViewById(R.id.basket_promo_progress)

        init {
            // Every edit is saved to promoText.
            input.addTextChangeListener { promoText = it }
            applyButton.setOnClickListener {
                input.hideKeyboard()
                callbacks.onPromoCodeApply(input.text.toString().trim(), this)
            }
        }

        fun bind() {
            // The text is set only when it differs, so a rebind does not reset the cursor while
            // the user types.
            if (input.text.toString() != promoText) input.setText(promoText)
        }

        override fun showProgress() {
            progress.show()
            applyButton.hide()
            input.isEnabled = false
        }

        override fun hideProgress() {
            progress.hide()
            applyButton.show()
            input.isEnabled = true
        }
    }

    /**
     * Recomputes the totals from the basket on every bind.
     */
    private inner class TotalHolder(private val container: LinearLayout) : RecyclerView.ViewHolder(container) {

        fun bind() {
            // Old lines are removed first, because otherwise each rebind would append a second
            // set.
            container.removeAllViews()
            val bonuses = basket.bonuses
            // The lines appear in this order: items total, discount if above zero, delivery,
            // bonuses if above zero, then the payable total in bold. Delivery and payable are both
            // computed with the basket's bonuses.
            val discount = CartDiscountCalculator.getTotalDiscount(basket)
            addLine(R.string.basket_total_items, BonusCalculator.totalPrice(basket), false)
            if (discount > 0) addLine(R.string.basket_total_discount, discount, false)
            // Delivery is listed only for delivery orders, and only when it costs more than zero.
            if (!basket.isPickup) {
                val delivery = BonusCalculator.deliveryPrice(basket, bonuses)
                if (delivery > 0) addLine(R.string.basket_total_delivery, delivery, false)
            }
            if (bonuses > 0) addLine(R.string.basket_total_bonuses, bonuses, false)
            addLine(R.string.basket_total_payable, BonusCalculator.payableTotal(basket, bonuses), true)
        }

        /**
         * Builds one title and amount line with the theme's main text color.
         */
        private fun addLine(titleRes: Int, value: Double, isMain: Boolean) {
            val context = container.context
            val color = context.getThemeColor(R.attr.colorMainText)
            val line = LinearLayout(context)
            line.orientation = LinearLayout.HORIZONTAL
            line.setPadding(0, context.dpToPx(4), 0, context.dpToPx(4))
            val title = TextView(context)
            title.setText(titleRes)
            val amount = TextView(context)
            amount.text = value.formatWithTemplate()
            amount.gravity = Gravity.END
            listOf(title, amount).forEach {
                it.setTextColor(color)
                it.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (isMain) 18f else 16f)
                if (isMain) it.setTypeface(it.typeface, android.graphics.Typeface.BOLD)
            }
            // The title has zero width and weight 1, so it fills the space left by the amount,
            // which stays at its own width at the end.
            line.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            line.addView(amount, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            container.addView(line)
        }
    }
}
