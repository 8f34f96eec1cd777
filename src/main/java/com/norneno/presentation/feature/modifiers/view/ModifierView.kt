/*
 * Binds one modifier row and reports taps to a ModifierChangeListener, passing this row's
 * notifyChanged as the callback. A tap redraws nothing by itself. The row redraws from the
 * modifier's count only when the listener invokes that callback, and it then runs the function
 * given to setNotifyListener. The category's select type decides which of the three controls is
 * visible and whether the row itself takes taps. Counter rows change only through their counter.
 */
package com.norneno.presentation.feature.modifiers.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatRadioButton
import app.ui.helpers.dpToPx
import app.ui.helpers.formatWithTemplate
import app.ui.helpers.getThemeColor
import app.ui.helpers.setVisible
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Modifier
import com.norneno.data.dto.foods.SelectType
import com.norneno.presentation.base.view.CounterView
import kz.NorneNo.KaragandaRayan.R

/**
 * One modifier row of the modifiers screen: a radio mark (one of the category), a check mark (any
 * of the category, once each) or a counter (unlimited), the name and the extra price. Changes go
 * through the listener, which applies the category's limits and then asks every row to redraw.
 */
class ModifierView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Each call carries the calling row's notifyChanged as callback.
     */
    interface ModifierChangeListener {
        fun onModifierChosen(categoryModifiers: CategoryModifiers, modifier: Modifier, callback: () -> Unit)
        fun onModifierCountChanged(modifier: Modifier, callback: () -> Unit)
    }

    /**
     * All controls are added once in init; bind only switches their visibility, so a row can be
     * bound again for any select type.
     */
    private val radioView = AppCompatRadioButton(context)
    private val checkView = AppCompatCheckBox(context)
    private val nameView = TextView(context)
    private val priceView = TextView(context)
    private val counterView = CounterView(context)

    private var category: CategoryModifiers? = null
    private var modifier: Modifier? = null
    private var listener: ModifierChangeListener? = null
    /**
     * Set apart from bind; it runs after each redraw that a listener callback starts.
     */
    private var notifyListener: (() -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = context.dpToPx(16)
        setPadding(padding, 0, padding, 0)

        // The marks only show the state; the row takes the taps.
        listOf<CompoundButton>(radioView, checkView).forEach {
            it.isClickable = false
            it.isFocusable = false
            addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
        nameView.setTextColor(context.getThemeColor(R.attr.colorMainText))
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        // The name takes the remaining width, with weight 1, and pushes the price and the counter
        // to the end of the row.
        addView(nameView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        priceView.setTextColor(context.getThemeColor(R.attr.colorMainTextLight))
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        priceView.setPadding(padding / 2, 0, padding / 2, 0)
        addView(priceView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(counterView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        counterView.setListener(object : CounterView.CounterListener {
            override fun onDecrement() {
                // A decrement reports only the modifier. An increment goes through
                // onModifierChosen with the category, the same call a radio or check row makes
                // when chosen.
                val current = modifier ?: return
                listener?.onModifierCountChanged(current, ::notifyChanged)
            }

            override fun onIncrement() {
                val current = modifier ?: return
                val group = category ?: return
                listener?.onModifierChosen(group, current, ::notifyChanged)
            }
        })
        setOnClickListener { onRowTap() }
    }

    fun setNotifyListener(listener: () -> Unit) {
        notifyListener = listener
    }

    @Suppress("UNUSED_PARAMETER")
    fun bind(food: Food, categoryModifiers: CategoryModifiers, modifier: Modifier, listener: ModifierChangeListener) {
        this.category = categoryModifiers
        this.modifier = modifier
        this.listener = listener

        val type = categoryModifiers.selectType
        // ONE_ONE shows the radio mark, ALL_ONE the check mark, and ALL_UNLIMITED or ONE_UNLIMITED
        // the counter; any other select type shows none of them.
        radioView.setVisible(type == SelectType.ONE_ONE)
        checkView.setVisible(type == SelectType.ALL_ONE)
        counterView.setVisible(type == SelectType.ALL_UNLIMITED || type == SelectType.ONE_UNLIMITED)
        // Only radio and check rows take taps on the row itself.
        isClickable = type == SelectType.ONE_ONE || type == SelectType.ALL_ONE

        nameView.text = modifier.name ?: ""
        val cost = modifier.cost
        // For example, a cost of 150 shows "+" followed by 150 formatted. A cost of 0 or less
        // hides the price.
        priceView.text = "+${cost.formatWithTemplate()}"
        priceView.setVisible(cost > 0)
        // Redraws at the end of bind, so a reused row shows the new modifier's count and not the
        // previous one.
        refresh()
    }

    /**
     * Redraws the mark or the counter from the modifier's count.
     */
    fun refresh() {
        val count = modifier?.count ?: 0
        // Both marks follow the count, but at most one of them is visible for a given select type.
        radioView.isChecked = count > 0
        checkView.isChecked = count > 0
        counterView.count = count
        counterView.setDecrementEnabled(count > 0)
    }

    /**
     * A radio row can only be chosen; a check row is chosen or cleared.
     */
    private fun onRowTap() {
        val current = modifier ?: return
        val group = category ?: return
        val callbacks = listener ?: return
        when (group.selectType) {
            // A radio row with a count above 0 ignores taps: tapping a chosen radio does not clear
            // it.
            SelectType.ONE_ONE -> if (current.count <= 0) callbacks.onModifierChosen(group, current, ::notifyChanged)
            // A chosen check row, count 1 for example, is reported as a count change to clear it;
            // an unchosen one is reported as chosen.
            SelectType.ALL_ONE ->
                if (current.count > 0) callbacks.onModifierCountChanged(current, ::notifyChanged)
                else callbacks.onModifierChosen(group, current, ::notifyChanged)
            else -> {
            }
        }
    }

    /**
     * Redraws this row before the notify listener runs.
     */
    private fun notifyChanged() {
        refresh()
        notifyListener?.invoke()
    }
}
