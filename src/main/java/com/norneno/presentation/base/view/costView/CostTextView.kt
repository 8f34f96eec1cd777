package com.norneno.presentation.base.view.costView

import android.content.Context
import android.util.AttributeSet
import app.ui.helpers.formatWithTemplate
import app.ui.helpers.isInteger
import com.norneno.presentation.base.view.base.BaseTextView

/**
 * Shows a price in the app's price template (currency and number). It is a CostTarget, so
 * CostAnimator can count it up or down to a new sum, and it can also show a basket line as
 * "count × unit price = total".
 */
class CostTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : BaseTextView(context, attrs, defStyleAttr), CostTarget {

    private var lastCost: Any? = null

    override val costTag: Any?
        get() = lastCost

    override var cost: Number = 0
        set(value) {
            field = value
            // The value is kept as given (an Int or a Double), so the next animation starts from
            // exactly what is shown.
            lastCost = value
            text = format(value.toDouble(), decimalsOf(value))
        }

    /**
     * Unit price of the basket line shown now (see updateCost).
     */
    var currentCartItemCost: Double = 0.0
        private set

    /**
     * Count of the basket line shown now.
     */
    var currentCartItemCount: Int = 0
        private set

    /**
     * Total of the basket line shown now.
     */
    var currentCartFullCost: Double = 0.0
        private set

    /**
     * Shows the price at once, without animation.
     */
    fun setCost(cost: Double) {
        this.cost = cost
    }

    /**
     * Shows a basket line: the total alone for a single unit, otherwise count × unit price =
     * total. Every number keeps the given decimals.
     */
    fun updateCost(price: Double, count: Int, sum: Double, decimals: Int) {
        currentCartItemCost = price
        currentCartItemCount = count
        currentCartFullCost = sum
        // Only the total is recorded as the last value, so a following animation starts from the
        // sum, not the unit price.
        lastCost = sum
        // A count of 0 or below also shows just the total.
        text = if (count <= 1) {
            format(sum, decimals)
        } else {
            "$count \u00D7 ${format(price, decimals)} = ${format(sum, decimals)}"
        }
    }

    /**
     * Int and Long get no decimals. A whole Double such as 1500.0 shows as 1500. Any other value,
     * such as 1499.5, uses the configured places.
     */
    private fun decimalsOf(value: Number): Int? = when (value) {
        is Int, is Long -> 0
        else -> if (value.toDouble().isInteger()) 0 else null
    }

    /**
     * Null decimals use the app's configured number of decimal places.
     */
    private fun format(value: Double, decimals: Int?): String =
        if (decimals == null) value.formatWithTemplate() else value.formatWithTemplate(decimals)
}
