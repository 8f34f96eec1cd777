package app.ui.orders

import com.norneno.data.dto.history.Order
import com.norneno.domain.time.Clock

/**
 * Time figures of a history order.
 */
object OrderTotals {

    /**
     * Time left on the order countdown: the countdown start (a server timestamp in seconds) plus
     * the minutes until the order is done, less the current time. An order without both values, or
     * whose countdown has run out, has 0 left.
     */
    fun remainingMillis(order: Order): Long {
        val startSeconds = order.timestampCountdown ?: return 0L
        val minutesToDone = order.minutesToDone ?: return 0L
        // The L suffixes keep the arithmetic in Long, so seconds times 1000 cannot overflow Int.
        // For example, a start of 1 000 s and 15 min gives 1 000 000 + 900 000 = 1 900 000 ms.
        val endMillis = startSeconds * 1000L + minutesToDone * 60_000L
        return (endMillis - Clock.now().timeInMillis).coerceAtLeast(0L)
    }
}
