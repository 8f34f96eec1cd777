/*
 * Computes cart money figures for a loyalty-bonus scheme: undiscounted and payable totals, the
 * delivery charge, how many bonuses may be spent and how many are earned. Item prices come from
 * itemPrice and itemPayable. Subtotals filter items by bonus or cart-setting flags and subtract
 * CartDiscountCalculator's discount over the same filter. Percentages and switches are read from
 * SettingsPrefs, and the balance from UserPrefs, on every call.
 */
package com.norneno.domain.offers

import app.storage.SettingsPrefs
import app.storage.UserPrefs
import app.ui.helpers.isZero
import app.ui.helpers.roundDecimal
import com.norneno.data.dto.cart.CartItem
import com.norneno.domain.Basket

object BonusCalculator {

    /**
     * Spending is capped at the smaller of the rounded stored balance and the withdraw limit; a
     * zero balance returns 0 without reading any settings.
     */
    fun maxBonusPayment(basket: Basket): Double {
        val balance = UserPrefs.balance
        if (balance.isZero) return 0.0
        return minOf(balance.roundDecimal(), maxWithdraw(basket))
    }

    private fun maxWithdraw(basket: Basket): Double {
        val totalBonusPrice = totalBonusPrice(basket) { it.bonuses?.withdraw == true }
        // A missing settings level makes the percent 0, so the limit becomes 0. Example: withdraw
        // subtotal 1000, discount 200 and percent 30 give (1000 - 200) * 0.3 = 240.
        val ratio = (SettingsPrefs.getBonusesSettings()?.ruleSettings?.withdraw?.items ?: 0) / 100f
        val totalDiscount = CartDiscountCalculator.getTotalDiscount(basket) { it.bonuses?.withdraw == true }
        return ((totalBonusPrice - totalDiscount) * ratio).roundDecimal()
    }

    private fun bonusRatio(basket: Basket): Double {
        // Subtotal and discount are taken over the same items: those that accrue and may be
        // discounted.
        val discountableAccrual = { item: CartItem ->
            item.bonuses?.accrual == true && item.cartSettings.discount
        }
        val total = totalBonusPrice(basket, discountableAccrual)
        val discount = CartDiscountCalculator.getTotalDiscount(basket, discountableAccrual)
        // The result is the fraction of the subtotal removed by discounts; a zero subtotal returns
        // 0 instead of dividing by zero.
        return if (total.isZero) 0.0 else discount / total
    }

    fun totalPrice(basket: Basket): Double {
        return basket.items()
            .sumOf { itemPayable(it, discount = false) }
    }

    /**
     * A null predicate keeps every item, so the result then equals totalPrice; item discounts are
     * never subtracted here.
     */
    fun totalBonusPrice(
        basket: Basket,
        predicate: ((CartItem) -> Boolean)?
    ): Double {
        return basket.items()
            .filter { predicate?.invoke(it) ?: true }
            .sumOf { itemPayable(it, discount = false) }
    }

    fun payableTotal(
        basket: Basket,
        withdraw: Double = 0.0,
        applyDiscount: Boolean = true,
        applyDelivery: Boolean = true
    ): Double {
        var total = totalPrice(basket)
        // When both flags are false the withdraw is not subtracted either, so the undiscounted
        // totalPrice comes back.
        if (applyDiscount || applyDelivery) {
            if (applyDiscount) {
                total -= CartDiscountCalculator.getTotalDiscount(basket)
            }
            if (applyDelivery && !basket.isPickup()) {
                total += deliveryPrice(basket, withdraw)
            }
            // A zero or negative withdraw leaves the total unchanged.
            total = if (withdraw > 0) total - withdraw else total
        }
        return total
    }

    private fun accrualBonus(basket: Basket, discount: Double): Double {
        val bonusPercent = (SettingsPrefs.getItemsPercent() ?: 0).toDouble() / 100
        return basket.items()
            .filter { it.bonuses?.accrual == true }
            .sumOf { item ->
                return@sumOf if (item.chosenParameter.bonuses > 0)
                    item.chosenParameter.bonuses * item.count
                else {
                    val payableTotal = itemPayable(item, discount = false)
                    if (item.cartSettings.discount)
                        // Example: undiscounted payable 400, ratio 0.2, 5% gives 400 * 0.8 * 0.05 = 16.
                        payableTotal * (1.0 - discount) * bonusPercent
                    else
                        payableTotal * bonusPercent
                }
            }
    }

    fun canUseBonuses(
        basket: Basket,
        minimumSum: Boolean,
        withdraw: Double
    ): Boolean {
        // Spending is allowed while the minimum-sum subtotal left after the withdraw still reaches
        // the required minimum.
        return withdrawLimit(basket, withdraw) >= minimumOrderSum(minimumSum)
    }

    fun deliveryPrice(
        basket: Basket,
        withdraw: Double
    ): Double {
        val freeDelivery = totalBonusPrice(basket) { it.cartSettings.freeDelivery } -
                CartDiscountCalculator.getTotalDiscount(basket) { it.cartSettings.freeDelivery }
        return when {
            // When the freeDelivery bonus setting is true, spent bonuses count against the
            // free-delivery threshold; otherwise only the discounted free-delivery subtotal is
            // checked.
            DeliveryConditions.isSumAllowed(
                if (SettingsPrefs.getBonusesSettings()?.freeDelivery == true)
                    freeDelivery - withdraw
                else
                    freeDelivery
            ) -> 0.0
            else -> DeliveryConditions.deliveryCost
        }
    }

    fun bonusAccrual(
        basket: Basket,
        withdraw: Double
    ): Double {
        // A single special offer with accrual disabled zeroes the whole accrual.
        val noAccrual = basket.specialOffers.find { !it.accrualBonusesEnabled }
        val accrualBonus = accrualBonus(basket, bonusRatio(basket))
        return if (noAccrual != null)
            0.0
        else
            if (!SettingsPrefs.isDecreaseEnabled())
                accrualBonus.roundDecimal()
            else
                bonusShare(basket, accrualBonus, withdraw).roundDecimal()
    }

    fun withdrawLimit(basket: Basket, withdraw: Double): Double {
        val minimumOrderSum = totalBonusPrice(basket) {
            it.cartSettings.minimumSum
        } - CartDiscountCalculator.getTotalDiscount(basket) { it.cartSettings.minimumSum }
        // Only an explicit false for the minimumSum setting skips subtracting the withdraw; a
        // missing setting still subtracts it.
        return minimumOrderSum -
                if (SettingsPrefs.getBonusesSettings()?.minimumSum == false) 0.0 else withdraw
    }

    fun minimumOrderSum(state: Boolean): Double {
        val minOrderSum = SettingsPrefs.getRegionalSettings()?.pickupSettings?.minSum?.toDouble() ?: 0.0
        // A missing regional minimum becomes 0.0 and passes the check, so with state true the
        // threshold is then 0; otherwise DeliveryConditions.minOrderSum applies.
        return if (state && minOrderSum >= 0) minOrderSum else DeliveryConditions.minOrderSum
    }

    fun itemPayable(
        item: CartItem,
        withCount: Boolean = true,
        discount: Boolean = true,
        freeItem: Boolean = false
    ): Double {
        // With withCount false, one unit is priced and the item discount is requested for the same
        // single-unit scope.
        return (itemPrice(item, if (withCount) item.count else 1, freeItem) - if (discount)
            CartDiscountCalculator.getItemDiscount(item, withCount)
        else 0.0).let {
            // A discount larger than the price clamps the payable amount to 0.
            if (it < 0) 0.0 else it
        }
    }

    fun itemPrice(
        item: CartItem,
        count: Int,
        freeItem: Boolean = false,
    ): Double {
        return when {
            item.isFreeItem() -> 0.0
            count <= 0 -> 0.0
            else -> item.chosenParameter.getCalculatedPrice(false, freeItem) * count
        }
    }

    private fun bonusShare(
        basket: Basket,
        accrualBonuses: Double,
        withdrawBonuses: Double
    ): Double {
        val totalPrice = totalPrice(basket) - CartDiscountCalculator.getTotalDiscount(basket)
        // Example: accrual 50, discounted total 1000 and withdraw 200 give 50 * 800 / 1000 = 40; a
        // zero total yields 0.
        return if (totalPrice.isZero) 0.0 else (accrualBonuses * (totalPrice - withdrawBonuses) / totalPrice)
    }
}
