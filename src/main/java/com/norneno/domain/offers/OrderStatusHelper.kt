/*
 * Turns an order's status string into display text, a colour, an OrderStatus value and countdown
 * decisions. The three statuses in INACTIVE_COUNTDOWN_STATUSES stop both the countdown display and
 * bonus eligibility, so editing that set changes both checks. A string missing from a mapping
 * falls back to the not-processed text or enum value, or to the default colour.
 */
package com.norneno.domain.offers

import android.content.Context
import app.storage.SettingsPrefs
import app.ui.helpers.StringResources
import app.ui.helpers.getColorWithFallback
import app.ui.orders.OrderTotals
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.history.OrderStatus
import kz.NorneNo.KaragandaRayan.R

object OrderStatusHelper {

    private val INACTIVE_COUNTDOWN_STATUSES = setOf(
        "not_processed",
        "canceled",
        "done"
    )

    fun statusText(s: String?): String {
        // Null or empty gives an empty string, while any unknown non-empty status shows the
        // not-processed text.
        if (s.isNullOrEmpty()) return ""
        val textRes = when (s) {
            "cooked"           -> R.string.order_status_cooked
            "not_processed"    -> R.string.order_status_not
            "confirmed"        -> R.string.order_status_confirmed
            "ready_to_transit" -> R.string.order_status_ready_to_transit
            "assembly"         -> R.string.order_status_assembly
            "canceled"         -> R.string.order_status_canceled
            "done"             -> R.string.order_status_done
            "wait_remade"      -> R.string.order_status_wait_remade
            "in_transit"       -> R.string.order_status_in_transit
            "part_refund"      -> R.string.order_status_part_refund
            "wait_to_kitchen"  -> R.string.order_status_wait_to_kitchen
            "in_kitchen"       -> R.string.order_status_in_kitchen
            else               -> R.string.order_status_not
        }
        return StringResources.getString(textRes)
    }

    fun statusColor(context: Context, s: String?): Int {
        // Null or empty status gets the same grey as not_processed; unknown statuses fall into the
        // else branch with ordinary ones.
        if (s.isNullOrEmpty()) return context.getColorWithFallback(
            R.color.grey_silver
        )
        val colorRes = when (s) {
            "not_processed" -> R.color.grey_silver
            "canceled"      -> R.color.pinkish_red
            else            -> R.color.pea_green
        }
        return context.getColorWithFallback(colorRes)
    }

    /**
     * Both countdown fields must be present. Unlike isEligibleForBonus, this check does not look
     * at the remaining time or the countdown setting.
     */
    fun isCountdownActive(order: Order): Boolean =
        order.minutesToDone != null
                && order.timestampCountdown != null
                && order.status !in INACTIVE_COUNTDOWN_STATUSES

    fun isEligibleForBonus(order: Order): Boolean {
        // The countdown setting must be on, the status non-empty and not inactive before the
        // remaining time is computed.
        if (!SettingsPrefs.isOrderCountdownEnabled()) return false
        if (order.status.isEmpty()) return false
        if (order.status in INACTIVE_COUNTDOWN_STATUSES) return false
        // Any remainder under 1000 ms, including zero or negative values, makes the order not
        // eligible.
        if (OrderTotals.remainingMillis(order) < 1000L) return false
        return true
    }

    /**
     * Unknown statuses, including an empty one, map to STATUS_NOT, matching the statusText
     * fallback.
     */
    fun toOrderStatus(order: Order): OrderStatus =
        when (order.status) {
            "not_processed" -> OrderStatus.STATUS_NOT
            "confirmed" -> OrderStatus.STATUS_CONFIRMED
            "in_kitchen" -> OrderStatus.STATUS_IN_KITCHEN
            "cooked" -> OrderStatus.STATUS_IN_COOKED
            "assembly" -> OrderStatus.STATUS_IN_ASSEMBLY
            "wait_to_kitchen" -> OrderStatus.STATUS_WAIT_TO_KITCHEN
            "ready_to_transit" -> OrderStatus.STATUS_IN_READY_TO_TRANSIT
            "in_transit" -> OrderStatus.STATUS_IN_TRANSIT
            "done" -> OrderStatus.STATUS_IN_DONE
            "wait_remade" -> OrderStatus.STATUS_IN_WAIT_REMADE
            "part_refund" -> OrderStatus.STATUS_PART_REFUND
            "canceled" -> OrderStatus.STATUS_CANCELED
            else -> OrderStatus.STATUS_NOT
        }
}
