/*
 * Carries the menu header's minimum sum, pickup flag, time, delivery cost and free-delivery
 * threshold, each with its show flag.
 */
package app.feature.headermenu

data class HeaderMenuModel(
    val minSum: Double,
    val isPickup: Boolean,
    val time: String?,
    val isShowTime: Boolean,
    val deliveryCost: String?,
    val isShowingDeliveryCost: Boolean,
    val minSumFreeDelivery: Double,
    val isShowingMinFDeliveryCost: Boolean
)
