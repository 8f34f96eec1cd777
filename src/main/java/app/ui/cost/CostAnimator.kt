/*
 * Animates cost labels over 300 ms with a linear interpolator. animateCost counts from the number
 * stored in a target's cost tag to a new sum. animateItemCost moves a cart row's unit price, count
 * and total together from the values its view currently shows. Both return the started animator so
 * callers can cancel it.
 */
package app.ui.cost

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import app.ui.helpers.formatDecimal
import app.ui.helpers.isInteger
import app.ui.helpers.roundToPlaces
import com.norneno.data.dto.cart.CartItem
import com.norneno.presentation.base.view.costView.CostTarget
import com.norneno.presentation.base.view.costView.CostTextView

object CostAnimator {

    /**
     * The start value comes from the target's tag. The decimal count of the final sum sets the
     * rounding applied on every frame.
     */
    fun animateCost(target: CostTarget, sum: Double): ValueAnimator {
        val animator = createSumAnimator(readCostTag(target), sum)
        val decimals = countDecimals(sum)
        animator.apply {
            interpolator = LinearInterpolator()
            addUpdateListener(CostTagUpdateListener(target, decimals))
            duration = 300
            start()
        }
        return animator
    }

    /**
     * The animator runs a 0..1 fraction. Start values are captured from the view now, and the row
     * total heads to basePrice times the item count at call time.
     */
    fun animateItemCost(view: CostTextView, basePrice: Double, sortBasketItem: CartItem): ValueAnimator {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.apply {
            interpolator = LinearInterpolator()
            val startPrice = view.currentCartItemCost
            val startAmount = view.currentCartItemCount
            val startSumm = view.currentCartFullCost
            val amount = sortBasketItem.count.toDouble()
            val price = basePrice * amount
            val decimals = countDecimals(price)
            addUpdateListener(ItemCostUpdateListener(startPrice, basePrice, startAmount, sortBasketItem, startSumm, price, view, decimals))
            duration = 300
            start()
        }
        return animator
    }

    private class CostTagUpdateListener(private val target: CostTarget, private val decimals: Int) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val value = animation.animatedValue
            when (value) {
                is Float -> {
                    // Float frames are rounded to the final sum's decimals. Int frames from an
                    // ofInt animator are passed through unchanged.
                    target.cost = roundToPlaces(value.toDouble(), decimals)
                }
                is Int -> {
                    target.cost = value
                }
            }
        }
    }

    private class ItemCostUpdateListener(private val startPrice: Double, private val basePrice: Double, private val startAmount: Int, private val sortBasketItem: CartItem, private val startSumm: Double, private val price: Double, private val view: CostTextView, private val decimals: Int) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val animatedValue = animation.animatedValue
            if (animatedValue is Float) {
                val priceOffset = basePrice - startPrice
                val delta = animatedValue.toDouble()

                val currentPrice = startPrice + priceOffset * delta
                // Example: startAmount 1, count 4, fraction 0.5 gives 2.5, which Math.rint rounds
                // half-to-even to 2. The count is reread on each frame.
                val currentAmount = Math.rint((startAmount + (sortBasketItem.count - startAmount) * animatedValue).toDouble()).toFloat().toInt()
                // Example: startSumm 200, price 600, fraction 0.5 gives 400. The price
                // interpolates the same way toward basePrice.
                val currentSumm = startSumm + (price - startSumm) * delta

                view.updateCost(currentPrice, currentAmount, currentSumm, decimals)
            }
        }
    }

    /**
     * Counts the digits after the first "." or ",". If formatDecimal gives "1,25", the split
     * yields "25" and the result is 2. With no separator, the result is 0.
     */
    private fun countDecimals(value: Double): Int {
        val formattedValue = formatDecimal(value)
        var decimals = 0
        if (formattedValue.contains(".") || formattedValue.contains(",")) {
            decimals = formattedValue.split(".", ",").getOrNull(1)?.length ?: 0
        }
        return decimals
    }

    /**
     * Any tag that is not a Float, Double or Int, including null, starts the count at 0.0.
     */
    private fun readCostTag(target: CostTarget): Double {
        val tag = target.costTag
        return when (tag) {
            is Float -> tag.toDouble()
            is Double -> tag
            is Int -> tag.toDouble()
            else -> 0.0
        }
    }

    /**
     * When sum.isInteger() holds, the animation runs on Ints, so frames show whole numbers.
     * Otherwise it runs on Floats.
     */
    private fun createSumAnimator(start: Double, sum: Double): ValueAnimator {
        return if (sum.isInteger()) {
            ValueAnimator.ofInt(start.toInt(), sum.toInt())
        } else {
            ValueAnimator.ofFloat(start.toFloat(), sum.toFloat())
        }
    }
}
