package app.basket.dialog

import android.content.Context
import app.ui.dialog.addCancelButton
import app.ui.dialog.addMessageResDialog
import app.ui.helpers.createDialog
import app.ui.helpers.formatWithTemplate
import com.norneno.domain.Basket
import com.norneno.domain.offers.BonusCalculator
import kz.NorneNo.KaragandaRayan.R

/**
 * Tells why the order cannot go on: the sum that counts toward the minimum order is below the
 * minimum for the chosen mode. Offers to go back to the menu to add more.
 */
class OrderConditionsDialog(
    private val context: Context,
    private val basket: Basket,
    private val isPickup: Boolean,
    private val totalSum: Double
) {

    interface Listener {
        fun onCancel()
        fun onGoToMenu()
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * The amounts are the same ones the checkout check compares: the minimum for the mode and the
     * basket sum counted toward it, with totalSum withdrawn.
     */
    fun show() {
        val minimum = BonusCalculator.minimumOrderSum(isPickup)
        val counted = BonusCalculator.withdrawLimit(basket, totalSum)
        // Never negative. With a minimum of 3000 and 3500 counted, missing shows as 0.
        val missing = (minimum - counted).coerceAtLeast(0.0)
        val message = context.getString(
            if (isPickup) R.string.order_conditions_min_sum_pickup else R.string.order_conditions_min_sum_delivery,
            minimum.formatWithTemplate(),
            missing.formatWithTemplate()
        )
        // With no listener set, the dialog's buttons and cancel report nothing.
        val dialog = createDialog(
            context,
            title = context.getString(R.string.order_conditions_title),
            message = message,
            cancelable = true
        ) { config ->
            config.addMessageResDialog(R.string.order_conditions_go_to_menu) { listener?.onGoToMenu() }
            config.addCancelButton { listener?.onCancel() }
        }
        // Back or a tap outside counts as cancel too.
        dialog.setOnCancelListener { listener?.onCancel() }
        dialog.show()
    }
}
