/*
 * Decides which special offers fit the current basket, spreads their discounts over cart items and
 * builds the texts that describe offers and explain why they fail. Offers come from MenuStorage.
 * loadSpecialOffers filters them, passes them to the injected SpecialOfferChecker and, on its
 * reply, updates the Basket and calls a callback held in pendingCallbacks, which cancelCallbacks
 * can drop by prefix. applyOffers runs distributeOffers after that load, where
 * countApplicableItems, selectItemsForOffer and takeItems decide how many units each discount
 * covers. checkOfferError runs the rule checks in a fixed order and getErrorMessage turns its
 * result into text, while the companion formats saved offers and merges received offer data with
 * stored ones.
 */
package com.norneno.domain.offers

import app.cart.freeoffer.FreeItemsView
import app.client.data.model.menu.MenuModel
import app.storage.UserPrefs
import app.ui.base.BaseActivity
import app.ui.dialog.addMessageDialog
import app.ui.helpers.StringResources
import app.ui.helpers.formatDecimal
import app.ui.helpers.formatWithTemplate
import app.ui.helpers.removeKeysWithPrefix
import app.ui.helpers.showActivityDialog
import app.ui.helpers.showScreenDialog
import com.norneno.data.dto.cart.CartItem
import com.norneno.data.dto.cart.CartSpecialOffer
import com.norneno.data.dto.cart.CartSpecialOfferType
import com.norneno.data.dto.delivery.TimePeriod
import com.norneno.data.dto.history.HistoryDiscountType
import com.norneno.data.dto.history.HistoryOfferType
import com.norneno.data.dto.history.HistorySpecialOffer
import com.norneno.data.dto.specialOffers.OfferDeliveryMethod
import com.norneno.data.dto.specialOffers.OperationMode
import com.norneno.data.dto.specialOffers.SpecialOffer
import com.norneno.data.dto.specialOffers.SpecialOfferError
import com.norneno.data.dto.specialOffers.SpecialOfferType
import com.norneno.domain.Basket
import com.norneno.domain.storage.menu.MenuStorage
import com.norneno.domain.time.CalendarUtils
import com.norneno.domain.time.Clock
import com.norneno.domain.time.ScheduleChecker
import com.norneno.presentation.base.bottomDialog.BottomDialog
import kz.NorneNo.KaragandaRayan.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.math.floor
import kotlin.math.roundToInt
import javax.inject.Inject

/**
 * Holds the Basket it reads and changes, and the SpecialOfferChecker that loadSpecialOffers asks
 * for online checks and that cancelCallbacks resets.
 */
class SpecialOffersManager @Inject constructor(
        private val cart: Basket,
        private val onlineService: SpecialOfferChecker) {

    /**
     * Companion members use neither the Basket nor the checker, so they can be called without an
     * instance; they format offers saved on cart items or in order history and merge received
     * offer data.
     */
    companion object OfferFormatter {

        /**
         * Cart offers count as fixed only for DISCOUNT_FIXED; every other type is shown as a
         * percentage.
         */
        fun describeCartOffer(offer: CartSpecialOffer, totalCount: Int): String {
            return buildDescription(
                name = offer.name,
                amount = offer.discountAmount,
                count = offer.forCount,
                isFixed = offer.type == CartSpecialOfferType.DISCOUNT_FIXED,
                orderCount = totalCount
            )
        }

        /**
         * Only DISCOUNT history offers produce text; other types give null. A missing or
         * non-numeric count becomes null, and buildDescription then treats it as one unit.
         */
        fun describeHistoryOffer(offer: HistorySpecialOffer, totalCount: Int): String? {
            if (offer.type != HistoryOfferType.DISCOUNT) {
                return null
            }
            return buildDescription(
                name = offer.name,
                amount = offer.discount?.amount,
                count = offer.discount?.count?.toIntOrNull(),
                isFixed = offer.discount?.type == HistoryDiscountType.FIXED,
                orderCount = totalCount
            )
        }

        /**
         * Builds two lines: the sale name, then the refund. Fixed discounts show amount times
         * count, e.g. amount 50 for 3 units gives 150; percent discounts show the formatted amount
         * followed by a % sign.
         */
        private fun buildDescription(
                name: String?,
                amount: Double?,
                count: Int?,
                isFixed: Boolean,
                orderCount: Int
        ): String {
            // A missing count counts as one unit, both for the plural label and for the fixed
            // refund.
            val effectiveCount = count ?: 1
            val countLabel = StringResources.getPlural(
                R.string.plurals_positions_zero,
                effectiveCount,
                effectiveCount
            )

            val result = StringBuilder()
            result.append("${StringResources.getString(R.string.sale)}: ${name ?: ""}")
            result.append("\n")

            if (isFixed) {
                val refund = effectiveCount * (amount ?: 0.0)
                result.append("${StringResources.getString(R.string.order_action_part_refund)}: ${refund.formatWithTemplate()}")
            } else {
                val percentValue = amount?.formatDecimal() ?: 0.0
                result.append("${StringResources.getString(R.string.order_action_part_refund)}: $percentValue%")
            }

            // The covered-count label appears only when the order holds more units than the offer
            // covered, e.g. orderCount 4 with count 3 adds the label for 3 positions, while
            // orderCount 3 adds nothing.
            if (orderCount > effectiveCount) {
                result.append(" ($countLabel)")
            }

            return result.toString()
        }

        /**
         * Runs only when both the stored and the received offer lists are non-empty. The work done
         * here is the setOnlineParameters call that findMatchingOffer makes on each received offer
         * that matches a stored one.
         */
        fun mergeOnlineParameters(orderData: MenuModel) {
            val localOffers = MenuStorage.load()?.offers
            val remoteOffers = orderData.offers
            if (localOffers.isNullOrEmpty() || remoteOffers.isNullOrEmpty()) {
                return
            }
            localOffers.forEach { offer -> findMatchingOffer(offer, remoteOffers) }
        }

        /**
         * Finds the received offer with the same id and returns it only if it still fits the
         * stored one; any failed check gives null. Some checks reject only a tightening on the
         * received side: losing reuse, newly requiring authorization while no phone is saved, or
         * newly requiring a first purchase. All remaining compared fields must be equal.
         */
        fun findMatchingOffer(localOffer: SpecialOffer, remoteOffers: List<SpecialOffer>): SpecialOffer? {
            val remoteOffer = remoteOffers.firstOrNull { it.id == localOffer.id } ?: return null

            if (localOffer.reuse && !remoteOffer.reuse) return null
            if (localOffer.promoCode != remoteOffer.promoCode) return null
            if (localOffer.promoCodeCount != remoteOffer.promoCodeCount) return null

            if (!localOffer.authorizedUsersEnabled && remoteOffer.authorizedUsersEnabled) {
                val hasPhone = UserPrefs.hasPhone()
                if (!hasPhone) {
                    return null
                }
            }

            if (!localOffer.firstPurchaseEnabled && remoteOffer.firstPurchaseEnabled) return null

            // A start date in the future or an end date in the past rejects the match; a null date
            // leaves that side open.
            remoteOffer.dateAvailable?.let { date ->
                if (date.time > System.currentTimeMillis()) return null
            }
            remoteOffer.dateExpiration?.let { date ->
                if (date.time < System.currentTimeMillis()) return null
            }

            if (localOffer.deliveryMethod != remoteOffer.deliveryMethod) return null
            if (localOffer.daysOfWeek != remoteOffer.daysOfWeek) return null
            if (localOffer.timePeriod != remoteOffer.timePeriod) return null
            if (localOffer.type != remoteOffer.type) return null
            if (localOffer.useOnlyBirthday != remoteOffer.useOnlyBirthday) return null

            // Only a fully matched offer gets the stored offer's online parameters, and the
            // returned object is the received offer, not the stored one.
            remoteOffer.setOnlineParameters(localOffer)
            return remoteOffer
        }
    }

    /**
     * Returns true for offers that are not of the free-item type. Otherwise it sums the units of
     * free items already in the cart under this offer id and compares them with
     * countFreeItemsAllowed, e.g. 2 chosen of 2 allowed gives true and 1 chosen gives false.
     */
    fun checkFreeItemCount(offer: SpecialOffer): Boolean {
        if (!offer.isFreeItemType()) {
            return true
        }
        val chosenCount = cart.items()
            .filter { it.isFreeItem() && it.offerId == offer.id }
            .sumOf { it.getCount() }
        return chosenCount >= countFreeItemsAllowed(offer)
    }

    /**
     * With no free items defined, the user sees a not-found dialog. A single free item of a promo
     * offer goes straight into the cart when allowDirectAdd is set; every other case opens the
     * selection dialog.
     */
    fun addFreeItemsToCart(activity: BaseActivity, offer: SpecialOffer, allowDirectAdd: Boolean) {
        val freeItems = offer.ids?.action?.itemsCart
        if (freeItems == null || freeItems.isEmpty()) {
            activity.showScreenDialog(R.string.error_special_offer_promo_not_found) { }
            return
        }
        if (freeItems.size == 1 && offer.isPromo() && allowDirectAdd) {
            // The cart receives the clone() result, not the item object held by the offer.
            val itemCopy = freeItems[0].clone()
            cart.addItem(itemCopy)
        } else {
            showFreeItemDialog(activity, freeItems, offer)
        }
    }

    /**
     * Loads offers without the local rule filter and without changing the cart, using the cart's
     * own bonus amount and pickup flag. The id passed on begins with the caller's prefix, so
     * cancelCallbacks with that prefix also matches the key that loadSpecialOffers builds from it.
     */
    fun checkOffersOnline(prefix: String, callback: (List<SpecialOffer>) -> Unit) {
        val uuid = "${prefix}_checkOffersOnline_${System.currentTimeMillis()}"
        loadSpecialOffers(
            cart.bonuses,
            cart.isPickup,
            false,
            uuid,
            callback
        )
    }

    /**
     * Recomputes the automatic percent offers shown on menu items. Each parameter's item offers
     * are cleared first, so an offer that no longer applies disappears. Offers are then attached
     * again only if they are not informing-only and pass isAutoApplicable with validation.
     */
    fun resetFoodOffers() {
        val foods = MenuStorage.load()?.foods
        if (foods.isNullOrEmpty()) {
            return
        }

        // Validation uses the cart's pickup flag and bonuses and skips the basket item checks
        // inside checkOfferError.
        val autoOffers = MenuStorage.load()?.offers
            ?.filter { offer -> offer.operatingMode != OperationMode.INFORMING }
            ?.filter { offer -> isAutoApplicable(offer, cart.isPickup, cart.bonuses, true) }
            .orEmpty()
        // With no applicable offers, clearing the item offers is the whole job.
        if (autoOffers.isEmpty()) {
            foods.forEach { food -> food.parameters?.forEach { parameter -> parameter.clearItemOffers() } }
            return
        }

        foods.forEach { food ->
            food.parameters?.forEach { parameter -> parameter.clearItemOffers() }

            // Foods without cart settings, or whose settings disallow discounts, keep their
            // cleared state and get no offer.
            food.cartSettings?.let { cartSettings ->
                if (!cartSettings.discount) {
                    // Leaves only this food's lambda; the outer forEach moves on to the next food.
                    return@forEach
                }

                food.parameters?.forEach { parameter ->
                    autoOffers.forEach { offer ->
                        val amount = offer.discount ?: return@forEach
                        // Menu display always uses count 1 and the percent type, and passes
                        // automaticOldCostForItems as the last argument.
                        val cartOffer = CartSpecialOffer(
                            offer.name ?: "",
                            1,
                            amount,
                            CartSpecialOfferType.DISCOUNT_PERCENT,
                            offer.automaticOldCostForItems
                        )

                        // Whole-order percent offers apply to every discountable parameter without
                        // checking any ids.
                        if (offer.type == SpecialOfferType.PERCENT_DISCOUNT_ON_ALL_ORDER) {
                            parameter.addSpecialOffers(cartOffer)
                            return@forEach
                        }

                        val parameterIds = offer.ids?.action?.items ?: emptyList()
                        val categoryIds = offer.ids?.action?.categories ?: emptyList()
                        val parameterMatches = parameterIds.any { it == parameter.parameterId }
                        val categoryMatches = categoryIds.any { it == food.categoryId }
                        // Either a direct parameter id or the food's category is enough for a
                        // match.
                        if (parameterMatches || categoryMatches) {
                            parameter.addSpecialOffers(cartOffer)
                        }
                    }
                }
            }
        }
    }

    /**
     * Without intervals, any time passes. Otherwise hour and minute are joined without zero
     * padding, e.g. 9:05 becomes "9:5", converted by ScheduleChecker.timeToMinutes, and compared
     * strictly with each interval. A time equal to an interval's begin or end therefore does not
     * count as inside.
     */
    private fun checkTimeWindow(calendar: Calendar, offer: SpecialOffer): Boolean {
        val intervals = offer.timePeriod?.splitted
        if (intervals.isNullOrEmpty()) {
            return true
        }
        val rawTime = calendar.get(Calendar.HOUR_OF_DAY).toString() +
            ":" +
            calendar.get(Calendar.MINUTE).toString()
        val minutesNow = ScheduleChecker.timeToMinutes(rawTime)
        return intervals
            .map { window -> TimePeriod(window) }
            .any { period -> period.begin < minutesNow && period.end > minutesNow }
    }

    /**
     * Segments carry their own line breaks, so a single space is the only separator added.
     */
    private fun joinWithSpaces(messages: List<String>): String = messages.joinToString(" ") { it }


    /**
     * Builds the description shown to users: a sentence from the type's template, then a
     * conditions block, then a note on how many items the condition needs. Fixed amounts use
     * formatWithTemplate; percent amounts use formatDecimal plus %. A missing discount becomes
     * empty text or 0%, and an offer without a type gives an empty string.
     */
    fun buildOfferDescription(offer: SpecialOffer): String {
        val amount = if (offer.isFixedDiscountType()) {
            offer.discount?.formatWithTemplate() ?: ""
        } else {
            "${offer.discount?.formatDecimal() ?: "0"}%"
        }
        val typeId = offer.type ?: return ""
        val template = StringResources.getString(typeId.messageRes)
        val segments = mutableListOf<String>()

        // Quoted names of the action's cart items, joined with commas. The same list also fills
        // the item placeholder for discount-on-items and next-item types, not only for free items.
        val freeItems = offer.ids?.action?.itemsCart
            ?.joinToString(", ") { "\"${it.name}\"" }
            ?: ""

        // Each type group fills its template with a different number of arguments, so a template's
        // placeholders must match its group. Whole-order and cart-minimum types pass one argument;
        // item and category targets pass two; next-item types pass three, adding
        // countItemsForCondition.
        val description = when (typeId) {
            SpecialOfferType.FREE_ITEM_TO_CHOOSE ->
                String.format(template, freeItems)

            SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS -> {
                val conditions = offer.ids?.condition?.itemsCart
                    ?.joinToString(", ") { "\"${it.name}\"" }
                    ?: ""
                String.format(template, freeItems, conditions)
            }

            SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES -> {
                val conditions = offer.ids?.condition?.categoriesFood
                    ?.joinToString(", ") { "\"${it.name}\"" }
                    ?: ""
                String.format(template, freeItems, conditions)
            }

            SpecialOfferType.FIXED_DISCOUNT_ON_ALL_ORDER,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ALL_ORDER,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART ->
                String.format(template, amount)

            SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES -> {
                val targets = offer.ids?.action?.categoriesFood
                    ?.joinToString(", ") { "\"${it.name}\"" }
                    ?: ""
                String.format(template, amount, targets)
            }

            SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS ->
                String.format(template, amount, freeItems)

            SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM,
            SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM ->
                String.format(template, amount, freeItems, offer.countItemsForCondition.toString())

            SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES,
            SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES -> {
                val categories = offer.ids?.action?.categoriesFood
                    ?.joinToString(", ") { "\"${it.name}\"" }
                    ?: ""
                String.format(template, amount, categories, offer.countItemsForCondition.toString())
            }
            else -> throw NoWhenBranchMatchedException()
        }
        segments.add(description)

        // Conditions are collected in a fixed order: authorization, no bonus payment, days, time
        // window, sum limits, then delivery method.
        val conditionPhrases = mutableListOf<CharSequence>()
        if (offer.authorizedUsersEnabled) {
            conditionPhrases.add(StringResources.getString(R.string.info_special_offer_authorized))
        }
        if (!offer.workWithPayBonusesEnabled) {
            conditionPhrases.add(StringResources.getString(R.string.info_special_offer_not_work_bonuses))
        }
        buildDaysText(offer, false)?.let { text ->
            if (text.isNotEmpty()) {
                conditionPhrases.add(text)
            }
        }
        offer.timePeriod?.glued
            ?.takeIf { it.isNotEmpty() }
            ?.let { interval ->
                val timeLine = String.format(
                    StringResources.getString(R.string.info_special_offer_time),
                    interval
                )
                conditionPhrases.add(timeLine)
            }
        buildSumText(offer, false)?.let { text ->
            if (text.isNotEmpty()) {
                conditionPhrases.add(text)
            }
        }
        if (offer.deliveryMethod == OfferDeliveryMethod.PICKUP) {
            conditionPhrases.add(StringResources.getString(R.string.info_special_offer_pickup))
        }
        if (offer.deliveryMethod == OfferDeliveryMethod.COURIER) {
            conditionPhrases.add(StringResources.getString(R.string.info_special_offer_delivery))
        }
        // Prefixing the first phrase and joining with ";\n-" produces a dash list, e.g. phrases A
        // and B become "\n-A;\n-B" inside the conditions template.
        if (conditionPhrases.isNotEmpty()) {
            conditionPhrases[0] = "\n-${conditionPhrases[0]}"
            val joined = conditionPhrases.joinToString(separator = ";\n-")
            segments.add(
                "\n\n" + StringResources.getString(R.string.info_special_offer_conditions)
                    .format(joined)
            )
        }

        // Only multi-item conditions get this note. Without oneItemFromConditions it uses the
        // plural count text; otherwise it inserts the bare number, with a separate template for
        // category offers.
        if (offer.countItemsForCondition > 1) {
            val pluralText = StringResources.getPlural(
                R.string.plurals_product_count_zero,
                offer.countItemsForCondition,
                offer.countItemsForCondition
            )
            val text = if (!offer.oneItemFromConditions) {
                String.format(
                    StringResources.getString(R.string.info_special_offer_not_one_from_condition),
                    pluralText
                )
            } else if (offer.fromCategories()) {
                String.format(
                    StringResources.getString(R.string.info_special_offer_one_from_condition_from_categories),
                    offer.countItemsForCondition.toString()
                )
            } else {
                String.format(
                    StringResources.getString(R.string.info_special_offer_one_from_condition),
                    offer.countItemsForCondition.toString()
                )
            }
            segments.add("\n$text")
        }

        return joinWithSpaces(segments)
    }

    /**
     * Registers the callback, filters the stored offers, asks the online service to check them and
     * answers with those whose online error is NONE. With checkOnline, the local rules of
     * checkOfferError filter the list first and the result is written into the cart. A missing
     * stored list still reaches the service as an empty list.
     */
    fun loadSpecialOffers(bonusAmount: Double,
                          isPickup: Boolean,
                          checkOnline: Boolean,
                          prefix: String,
                          callback: (List<SpecialOffer>) -> Unit) {
        val storageKey = "${prefix}_getSpecialOffers_${System.currentTimeMillis()}"
        // The key carries the prefix so that cancelCallbacks can drop it before the online reply
        // arrives.
        pendingCallbacks[storageKey] = callback

        val allOffers = MenuStorage.load()?.offers
            ?.filter { it.operatingMode != OperationMode.INFORMING }
            ?.filter { offer ->
                if (!checkOnline) {
                    return@filter true
                }
                // This local filter uses checkOfferError's defaults for authorization and current
                // time, and includes the basket item and category checks.
                return@filter checkOfferError(offer, isPickup, bonusAmount) == null
            }
            .orEmpty()
        // Runs when the service calls back, and filters the same allOffers list by each offer's
        // onlineOfferError.
        onlineService.checkOffers(allOffers) {
            val offers = allOffers.filter {
                it.onlineOfferError == SpecialOfferError.NONE
            }
            // Only the rule-checked path changes the cart: automatic offers, then the full list,
            // then the two bind calls that receive this manager.
            if (checkOnline) {
                cart.setAutomaticOffers(offers.filter { it.isAutomatic })
                cart.setOffers(offers)
                cart.bindOffers(this)
                cart.bindOffersTo(this, offers)
            }
            // remove() returns null when cancelCallbacks has already dropped the key, so a
            // cancelled caller never hears back.
            pendingCallbacks.remove(storageKey)?.invoke(offers)
        }
    }

    /**
     * Loads and rule-checks offers, then distributeOffers spreads their discounts over cart items
     * before the callback runs. This key and the one loadSpecialOffers builds both begin with
     * prefix, so one cancelCallbacks call drops the whole chain; if the inner key is dropped,
     * distribution does not run either.
     */
    fun applyOffers(
            bonusAmount: Double,
            isPickup: Boolean,
            prefix: String,
            callback: (List<SpecialOffer>) -> Unit) {
        val storageKey = "${prefix}_applyOffers_${System.currentTimeMillis()}"
        pendingCallbacks[storageKey] = callback
        loadSpecialOffers(bonusAmount, isPickup, true, prefix) {
            distributeOffers(it)
            pendingCallbacks.remove(storageKey)?.invoke(it)
        }
    }

    /**
     * Clears all item offers, then for each discount offer works out how many units it covers and
     * attaches a CartSpecialOffer to the matching regular items. Promo offers also need a valid
     * promo code in the cart, and free items are never targets.
     */
    private fun distributeOffers(offers: List<SpecialOffer>) {
        cart.items().forEach { it.clearItemOffers() }

        val regularItems = cart.items().filter { !it.isFreeItem() }
        offers.forEach { offer ->
            if (!offer.isDiscount()) {
                return@forEach
            }
            if (offer.isPromo() && !cart.isPromoValid(offer.promoCode)) {
                return@forEach
            }

            val rawAmount = offer.discount ?: return@forEach
            var portion = rawAmount

            // eligibleCount is how many times the condition is met; selectedItems holds the units
            // that receive the discount.
            val eligibleCount = countApplicableItems(offer, regularItems)
            var selectedItems = selectItemsForOffer(offer, regularItems)
            // Min-price offers with oneItemFromConditions are cut to one unit per fulfilment, e.g.
            // a condition met twice keeps the two units with the lowest totals.
            if (offer.isMinPriceItemType() && offer.oneItemFromConditions) {
                selectedItems = takeItems(selectedItems, eligibleCount)
            }
            // Nothing is attached when the condition is not met or when no units were selected.
            if (eligibleCount <= 0 || selectedItems.isEmpty()) {
                return@forEach
            }

            val specialType =
                if (offer.isFixedDiscountType()) CartSpecialOfferType.DISCOUNT_FIXED
                else CartSpecialOfferType.DISCOUNT_PERCENT

            // A fixed discount is spread evenly over all selected units
            if (offer.isFixedDiscountType()) {
                // Example: a discount of 100 met 2 times over 4 selected units gives 100 × 2 / 4 =
                // 50 per unit, so the total granted stays 200.
                val totalQuantity = selectedItems.sumOf { it.getCount() }
                portion *= eligibleCount
                portion /= totalQuantity
            }

            // Each selected entry is matched back to the first regular cart item with the same
            // chosen parameter, and that item gets the offer with the selected count and the
            // per-unit portion.
            selectedItems.forEach { selected ->
                val target = regularItems.firstOrNull {
                    it.getChosenParameter().sameWithParameter(selected.getChosenParameter())
                }
                target?.let {
                    // Computed without validation, so only the offer's own settings and the promo
                    // code check decide this flag.
                    val autoApply = isAutoApplicable(offer, cart.isPickup, cart.bonuses, false)
                    it.addSpecialOffers(
                        CartSpecialOffer(
                            offer.name ?: "",
                            selected.getCount(),
                            portion,
                            specialType,
                            autoApply
                        )
                    )
                }
            }
        }
    }

    /**
     * Returns how many times the offer's condition is met. Whole-order, cart-minimum and simple
     * free-item offers count as met once. Otherwise it sums the units chosen by
     * selectItemsForOffer, divides by the number of required ids under oneItemFromConditions,
     * divides by countItemsForCondition for most types, and floors. Example: 6 units over 2
     * required items with condition 3 gives 6 / 2 / 3 = 1.
     */
    private fun countApplicableItems(offer: SpecialOffer, items: List<CartItem>): Int {
        var total = 0.0

        if (offer.type == SpecialOfferType.FREE_ITEM_TO_CHOOSE
            || offer.type == SpecialOfferType.FIXED_DISCOUNT_ON_ALL_ORDER
            || offer.type == SpecialOfferType.PERCENT_DISCOUNT_ON_ALL_ORDER
            || offer.type == SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART
            || offer.type == SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART
        ) {
            return 1
        }

        // selectItemsForOffer drops free items as well, so both counts rest on regular items only.
        val availableItems = items.filter { !it.isFreeItem() }
        val filtered = selectItemsForOffer(offer, availableItems)
        if (filtered.isEmpty()) {
            return 0
        }

        // Without offerIds nothing can match, so the count is zero.
        val requirements = offer.offerIds
            ?: return 0

        var matchesCount = 0
        if (offer.oneItemFromConditions) {
            matchesCount = when (offer.type) {
                SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS,
                SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS,
                SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS,
                SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS,
                SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS ->
                    requirements.items?.size ?: 0
                SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES,
                SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES,
                SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES,
                SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES,
                SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES ->
                    requirements.categories?.size ?: 0
                else -> 0
            }
        }

        total = filtered.sumOf { it.getCount() }.toDouble()
        if (matchesCount > 0) {
            total /= matchesCount
        }
        // Next-item selections already hold batch counts, so the division is skipped for them, and
        // also for min-price offers without oneItemFromConditions.
        if (!offer.isNextItemType() && !(offer.isMinPriceItemType() && !offer.oneItemFromConditions)) {
            total /= offer.countItemsForCondition
        }

        // floor drops partial fulfilments, e.g. 1.5 becomes 1; useOnlyOneTime then caps any larger
        // result at 1.
        var result = floor(total).toInt()
        if (result > 1 && offer.useOnlyOneTime) {
            result = 1
        }
        return result
    }

    /**
     * Returns null when neither limit is positive. Otherwise it fills the error or info template
     * with the "from" text, the "to" text, or both separated by one space; e.g. from 1000 with to
     * 0 gives only the from part.
     */
    private fun buildSumText(offer: SpecialOffer, isError: Boolean = true): String? {
        val from = offer.fromSum
        val to = offer.toSum
        if ((from == null || from <= 0) && (to == null || to <= 0)) {
            return null
        }

        val format = if (isError) {
            StringResources.getString(R.string.error_special_offer_sum)
        } else {
            StringResources.getString(R.string.info_special_offer_sum)
        }
        var text = ""
        if (from != null && from > 0) {
            val fromSum = StringResources.getString(R.string.general_from)
                .format(from.formatWithTemplate())
            text += fromSum
        }
        if (to != null && to > 0) {
            val separator = if (text.isNotEmpty()) " " else ""
            val toSum = StringResources.getString(R.string.general_to)
                .format(to.formatWithTemplate())
            text += "$separator$toSum"
        }
        return format.format(text)
    }

    /**
     * Both bounds are inclusive, and a missing bound leaves that side open.
     */
    private fun isWithinDates(offer: SpecialOffer, calendar: Calendar): Boolean {
        val currentDate = calendar.time
        val start = offer.dateAvailable
        val end = offer.dateExpiration
        if (start != null && currentDate.time < start.time) {
            return false
        }
        if (end != null && currentDate.time > end.time) {
            return false
        }
        return true
    }

    /**
     * A null list allows every day, but an empty list allows none, because any() on it is false.
     * Days are compared as the text form of CalendarUtils.dayOfWeek.
     */
    private fun isDayOfWeekAllowed(calendar: Calendar, offer: SpecialOffer): Boolean {
        val currentDay = CalendarUtils.dayOfWeek(calendar).toString()
        val allowedDays = offer.daysOfWeek ?: return true
        return allowedDays.any { it == currentDay }
    }

    /**
     * Returns the entries covering the units an offer acts on, with counts trimmed to what the
     * condition allows; an empty list means the condition is not met. Whole-order offers take
     * every discountable item, and cart-minimum offers take the single discountable unit with the
     * lowest total. Other types branch on their type below and share a final limiting step.
     */
    private fun selectItemsForOffer(offer: SpecialOffer, items: List<CartItem>): List<CartItem> {
        val regularItems = items.filter { !it.isFreeItem() }
        if (regularItems.isEmpty()) {
            return emptyList()
        }

        if (offer.type == SpecialOfferType.FIXED_DISCOUNT_ON_ALL_ORDER
            || offer.type == SpecialOfferType.PERCENT_DISCOUNT_ON_ALL_ORDER
        ) {
            return regularItems.filter { it.getCartSettings().discount }
        }

        if (offer.type == SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART
            || offer.type == SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART
        ) {
            return takeItems(regularItems.filter { it.getCartSettings().discount }, 1)
        }

        val result = mutableListOf<CartItem>()
        // With oneItemFromConditions, this starts at the largest Int so the loops can lower it to
        // the smallest per-id total; otherwise it starts at zero and the loops add totals to it.
        var targetCount = if (offer.oneItemFromConditions) Int.MAX_VALUE else 0
        // Discount offers consider only items whose cart settings allow discounts.
        val onlyDiscount = offer.isDiscount()

        val conditions = offer.offerIds
            ?: return emptyList()

        when (offer.type) {
            // Next-item offers: each matching item with at least countItemsForCondition units
            // yields a clone whose count is the number of full batches, e.g. 5 units with
            // condition 2 gives 2. These branches return directly and skip the shared limiting
            // step.
            SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM,
            SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM -> {
                val itemIds = conditions.items
                    ?: return emptyList()
                if (itemIds.isEmpty()) {
                    return emptyList()
                }
                itemIds.forEach { id ->
                    regularItems.forEach { entry ->
                        if (entry.parameterId != id) {
                            return@forEach
                        }
                        if (onlyDiscount && !entry.getCartSettings().discount) {
                            return@forEach
                        }
                        if (entry.getCount() >= offer.countItemsForCondition) {
                            val batches = floor(entry.getCount().toDouble() / offer.countItemsForCondition).toInt()
                            val selected = entry.clone()
                            selected.setCount(batches)
                            result.add(selected)
                        }
                    }
                }
                // Percent next-item offers used only once keep just one unit.
                return if (offer.useOnlyOneTime && offer.isPercentDiscountType()) {
                    takeItems(result, 1)
                } else {
                    result
                }
            }

            SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES,
            SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES -> {
                val categoryIds = conditions.categories
                    ?: return emptyList()
                if (categoryIds.isEmpty()) {
                    return emptyList()
                }
                categoryIds.forEach { id ->
                    regularItems.forEach { entry ->
                        if (entry.categoryId != id) {
                            return@forEach
                        }
                        if (onlyDiscount && !entry.getCartSettings().discount) {
                            return@forEach
                        }
                        if (entry.getCount() >= offer.countItemsForCondition) {
                            val batches = floor(entry.getCount().toDouble() / offer.countItemsForCondition).toInt()
                            val selected = entry.clone()
                            selected.setCount(batches)
                            result.add(selected)
                        }
                    }
                }
                return if (offer.useOnlyOneTime && offer.isPercentDiscountType()) {
                    takeItems(result, 1)
                } else {
                    result
                }
            }

            SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS,
            SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS -> {
                val itemIds = conditions.items
                    ?: return emptyList()
                if (itemIds.isEmpty()) {
                    return emptyList()
                }
                // Every listed item must be present with at least countItemsForCondition units, or
                // nothing applies. The smallest total decides how many units each id may give,
                // rounded down to whole batches, e.g. totals 5 and 3 with condition 2 give a
                // minimum of 3 and so 2 units per id.
                if (offer.oneItemFromConditions) {
                    val grouped = mutableListOf<CartItem>()
                    itemIds.forEach { id ->
                        val candidates = filterItemsByParameter(regularItems, onlyDiscount, id)
                        if (candidates.isEmpty()) {
                            return emptyList()
                        }
                        val total = candidates.sumOf { it.getCount() }
                        if (total < offer.countItemsForCondition) {
                            return emptyList()
                        }
                        // Passing the full total to takeItems keeps all candidate units.
                        grouped.addAll(takeItems(candidates, total))
                        // targetCount ends as the smallest total across the ids.
                        if (total < targetCount) {
                            targetCount = total
                        }
                    }
                    if (targetCount < 0) {
                        return emptyList()
                    }
                    val batches = floor(targetCount.toDouble() / offer.countItemsForCondition)
                    var scale = (batches * offer.countItemsForCondition).roundToInt()
                    // Percent offers used only once are limited to a single batch.
                    if (offer.isPercentDiscountType()
                        && offer.useOnlyOneTime
                        && scale > offer.countItemsForCondition
                    ) {
                        scale = offer.countItemsForCondition
                    }
                    itemIds.forEach { id ->
                        val collected = filterItemsByParameter(grouped, onlyDiscount, id)
                        if (collected.isEmpty()) {
                            return@forEach
                        }
                        result.addAll(takeItems(collected, scale))
                    }
                    return result
                }
                // Without oneItemFromConditions, items of any listed id count, and their totals
                // add up for the shared limit below.
                itemIds.forEach { id ->
                    val items = filterItemsByParameter(regularItems, onlyDiscount, id)
                    if (items.isEmpty()) {
                        return@forEach
                    }
                    val total = items.sumOf { it.getCount() }
                    result.addAll(items)
                    targetCount += total
                }
            }

            SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES,
            SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES -> {
                val categoryIds = conditions.categories
                    ?: return emptyList()
                if (categoryIds.isEmpty()) {
                    return emptyList()
                }
                if (offer.oneItemFromConditions) {
                    // Category version of the rule above: every category must be present with some
                    // units, the smallest category total sets the batch scale, and each category
                    // gives its lowest-total units up to that scale.
                    val ordered = regularItems
                        .sortedWith(CartPriceOrderComparator)
                        .filter { !onlyDiscount || it.getCartSettings().discount }
                    val grouped = ordered.groupBy { it.categoryId }
                    categoryIds.forEach { id ->
                        val group = grouped[id]
                        if (group.isNullOrEmpty()) {
                            return emptyList()
                        }
                        val total = group.sumOf { item ->
                            if (!item.getCartSettings().discount && onlyDiscount) {
                                return@sumOf 0
                            }
                            item.getCount()
                        }
                        if (total <= 0) {
                            return emptyList()
                        }
                        if (total < targetCount) {
                            targetCount = total
                        }
                    }
                    val batches = floor(targetCount.toDouble() / offer.countItemsForCondition)
                    var scale = (batches * offer.countItemsForCondition).roundToInt()
                    if (offer.isPercentDiscountType()
                        && offer.useOnlyOneTime
                        && scale > offer.countItemsForCondition
                    ) {
                        scale = offer.countItemsForCondition
                    }
                    categoryIds.forEach { id ->
                        val group = grouped[id]
                        if (group.isNullOrEmpty()) {
                            return emptyList()
                        }
                        result.addAll(takeItems(group, scale))
                    }
                    return result
                }
                // Without oneItemFromConditions, any item in a listed category counts, and its
                // units add to the shared total.
                regularItems.forEach { entry ->
                    if (onlyDiscount && !entry.getCartSettings().discount) {
                        return@forEach
                    }
                    if (categoryIds.none { it == entry.categoryId }) {
                        return@forEach
                    }
                    result.add(entry)
                    targetCount += entry.getCount()
                }
            }
            else -> {}
        }

        // Shared limit for the item and category branches that did not return: whole batches of
        // the total, e.g. 7 units with condition 3 give 2 batches. These become 6 units, except
        // for min-price types, where they stay 2.
        if (targetCount <= 0) {
            return emptyList()
        }

        var limited = floor(targetCount.toDouble() / offer.countItemsForCondition).roundToInt()
        if (!offer.isMinPriceItemType()) {
            limited *= offer.countItemsForCondition
        }
        if (limited <= 0) {
            return emptyList()
        }
        var finalCount = limited

        // Offers used only once shrink further: percent next-item offers to one unit, percent
        // on-items offers to one batch, and min-price offers to one unit.
        if (offer.useOnlyOneTime) {
            if (offer.isPercentDiscountType()) {
                if (offer.isNextItemType()) {
                    finalCount = 1
                }
                if (offer.isOnItemsType() && finalCount > offer.countItemsForCondition) {
                    finalCount = offer.countItemsForCondition
                }
            }
            if (offer.isMinPriceItemType() && finalCount > 0) {
                finalCount = 1
            }
        }
        if (result.isEmpty()) {
            return emptyList()
        }
        return takeItems(result, finalCount)
    }

    /**
     * Items of one parameter id, sorted by ascending total, optionally limited to those that allow
     * discounts.
     */
    private fun filterItemsByParameter(items: List<CartItem>, discountOnly: Boolean, parameterId: Int): List<CartItem> {
        return items
            .sortedWith(CartTotalComparator)
            .filter { entry ->
                entry.parameterId == parameterId
                    && (!discountOnly || entry.getCartSettings().discount)
            }
    }

    /**
     * Takes up to maxCount units as clones, lowest getTotal first, and cuts the last clone's count
     * so the sum equals maxCount. Example: counts 2 and 3 with maxCount 4 give clones of 2 and 2.
     * A maxCount of zero or less gives an empty list, and counts are set only on the clones, never
     * on the input items.
     */
    private fun takeItems(items: List<CartItem>, maxCount: Int): List<CartItem> {
        if (items.isEmpty()) {
            return emptyList()
        }
        var counter = 0
        val result = mutableListOf<CartItem>()
        val ordered = items.sortedWith(CartTotalComparator)
        for (item in ordered) {
            if (counter >= maxCount) {
                break
            }
            counter += item.getCount()
            val clone = item.clone()
            if (counter > maxCount) {
                clone.setCount(clone.getCount() - (counter - maxCount))
            }
            result.add(clone)
        }
        return result
    }

    /**
     * Maps day numbers to short day names in the default locale, dropping entries that are not
     * numbers, and returns null when no names remain. The single Calendar is moved to each day in
     * turn before formatting.
     */
    private fun buildDaysText(offer: SpecialOffer, isError: Boolean = true): String? {
        val selectedDays = offer.daysOfWeek
        if (selectedDays.isNullOrEmpty()) {
            return null
        }
        val template = if (isError) {
            StringResources.getString(R.string.error_special_offer_day)
        } else {
            StringResources.getString(R.string.info_special_offer_day)
        }

        val calendar = Calendar.getInstance()
        val formatter = SimpleDateFormat("EEE", Locale.getDefault())
        val names = selectedDays.map { dayNumber ->
            val dayValue = dayNumber.toIntOrNull() ?: return@map null
            CalendarUtils.setDayOfWeek(calendar, dayValue)
            formatter.format(calendar.time)
        }
        .filterNotNull()

        if (names.isEmpty()) {
            return null
        }

        return template.format(names.joinToString(", "))
    }

    /**
     * True only for simple automatic percent offers. They must not be next-item or min-price
     * types, must have automaticOldCostForItems, and must be automatic or a promo with a valid
     * code. They need no condition items or categories, a condition count of at most one, and
     * neither oneItemFromConditions nor useOnlyOneTime. With validate, the offer must also pass
     * checkOfferError without the basket checks.
     */
    private fun isAutoApplicable(offer: SpecialOffer, isPickup: Boolean, bonusAmount: Double, validate: Boolean): Boolean {
        if (!offer.isPercentDiscountType() || offer.isNextItemType() || offer.isMinPriceItemType()) {
            return false
        }
        if (!offer.automaticOldCostForItems) {
            return false
        }
        if (!offer.isAutomatic && !offer.isPromo()) {
            return false
        }
        if (offer.isPromo() && !cart.isPromoValid(offer.promoCode)) {
            return false
        }

        if ((offer.ids?.condition?.items?.size ?: 0) > 0) {
            return false
        }
        if ((offer.ids?.condition?.categories?.size ?: 0) > 0) {
            return false
        }
        if (offer.countItemsForCondition > 1) {
            return false
        }
        if (offer.oneItemFromConditions) {
            return false
        }
        if (offer.useOnlyOneTime) {
            return false
        }
        if (!validate) {
            return true
        }
        return checkOfferError(offer, isPickup, bonusAmount, true) == null
    }

    /**
     * Returns the first failing rule or null, so the order decides which single error is reported.
     * An online error other than NONE wins, then the free-item list, delivery method,
     * authorization, bonus payment, date, weekday, time window and sum. The basket item and
     * category checks run last and are skipped with skipCartChecks. The defaults read the saved
     * phone and the clock on each call, and callers can pass their own.
     */
    fun checkOfferError(
        offer: SpecialOffer,
        isPickup: Boolean,
        bonusAmount: Double,
        skipCartChecks: Boolean = false,
        isAuthorized: Boolean = UserPrefs.hasPhone(),
        now: Calendar = Clock.now()
    ): SpecialOfferError? {
        val onlineError = offer.onlineOfferError
        if (onlineError != null && onlineError != SpecialOfferError.NONE) {
            return onlineError
        }

        if (offer.isFreeItemType()) {
            val freeItems = offer.ids?.action?.itemsCart
            if (freeItems == null || freeItems.isEmpty()) {
                return SpecialOfferError.NO_ITEMS_FOR_FREE_ITEM
            }
        }

        if (offer.deliveryMethod == OfferDeliveryMethod.PICKUP && !isPickup) {
            return SpecialOfferError.PICKUP
        }
        if (offer.deliveryMethod == OfferDeliveryMethod.COURIER && isPickup) {
            return SpecialOfferError.DELIVERY
        }
        if (offer.authorizedUsersEnabled && !isAuthorized) {
            return SpecialOfferError.AUTHORIZED
        }

        // Any positive bonus amount fails offers that do not work with bonus payment; zero passes.
        if (!offer.workWithPayBonusesEnabled && bonusAmount > 0) {
            return SpecialOfferError.WORK_WITH_BONUSES
        }

        if (!isWithinDates(offer, now)) {
            return SpecialOfferError.DATE_WORK
        }
        if (!isDayOfWeekAllowed(now, offer)) {
            return SpecialOfferError.DAY_WORK
        }
        if (!checkTimeWindow(now, offer)) {
            return SpecialOfferError.TIME_WORK
        }

        if (!checkSumCondition(offer)) {
            return SpecialOfferError.SUM
        }

        if (skipCartChecks) {
            return null
        }

        if (!checkItemsCondition(offer)) {
            return SpecialOfferError.ITEMS_IN_BASKET
        }
        if (!checkCategoriesCondition(offer)) {
            return SpecialOfferError.CATEGORIES_IN_BASKET
        }
        return null
    }

    /**
     * Applies only to category offers with required categories; the check is met when
     * countApplicableItems finds the condition fulfilled at least once.
     */
    private fun checkCategoriesCondition(offer: SpecialOffer): Boolean {
        if (!offer.fromCategories()) {
            return true
        }
        val requiredCategories = offer.offerIds?.categories?.size ?: 0
        if (requiredCategories <= 0) {
            return true
        }
        val applicable = countApplicableItems(offer, cart.items())
        return applicable > 0
    }

    /**
     * Puts quoted category names into a template chosen by oneItemFromConditions and adds the
     * count note when more than one item is needed, joining the parts with ". ". With no category
     * names, it falls back to the not-found text.
     */
    private fun categoriesErrorText(offer: SpecialOffer): String {
        var template = if (offer.oneItemFromConditions) {
            StringResources.getString(R.string.error_special_offer_categories_basket)
        } else {
            StringResources.getString(R.string.error_special_offer_categories_basket_one_item)
        }
        val categories = offer.offerIds?.categoriesFood
        if (categories.isNullOrEmpty()) {
            return StringResources.getString(R.string.error_special_offer_promo_not_found)
        }
        val parts = mutableListOf<CharSequence>()
        template = template.format(categories.joinToString(", ") { "\"${it.name}\"" })
        parts.add(template)
        if (offer.countItemsForCondition > 1) {
            parts.add(countConditionText(offer))
        }
        return parts.joinToString(". ") { it }
    }

    /**
     * Counterpart of checkCategoriesCondition for offers that are not category-based and list
     * required items.
     */
    private fun checkItemsCondition(offer: SpecialOffer): Boolean {
        if (offer.fromCategories()) {
            return true
        }
        val requiredItems = offer.offerIds?.items?.size ?: 0
        if (requiredItems <= 0) {
            return true
        }
        val applicable = countApplicableItems(offer, cart.items())
        return applicable > 0
    }

    /**
     * A missing lower limit is 0 and a missing upper limit is the largest Double, and both bounds
     * are inclusive. The total is either the matching condition items or the whole cart, each
     * priced by BonusCalculator.itemPayable with count and without discount.
     */
    private fun checkSumCondition(offer: SpecialOffer): Boolean {
        val min = offer.fromSum ?: 0.0
        val max = offer.toSum ?: Double.MAX_VALUE
        val total = if (offer.fromToSumsItemsFromConditions && offer.isTypeSumForConditions()) {
            sumMatchingItems(offer)
        } else {
            cart.items().sumOf { BonusCalculator.itemPayable(it, withCount = true, discount = false) }
        }
        return total >= min && total <= max
    }

    /**
     * An empty or missing category or item list does not restrict; when both lists are given, an
     * item must match both.
     */
    private fun sumMatchingItems(offer: SpecialOffer): Double {
        val categories = offer.offerIds?.categories
        val items = offer.offerIds?.items
        return cart.items()
            .filter { !it.isFreeItem() }
            .filter {
                categories.isNullOrEmpty() || categories.any { id -> id == it.categoryId }
            }
            .filter {
                items.isNullOrEmpty() || items.any { id -> id == it.parameterId }
            }
            .sumOf { BonusCalculator.itemPayable(it, withCount = true, discount = false) }
    }

    /**
     * Maps an error to display text. NONE gives null, and DAY_WORK and SUM can also give null when
     * the offer has no days or no positive limits.
     */
    fun getErrorMessage(offer: SpecialOffer, error: SpecialOfferError): String? {
        return when (error) {
            SpecialOfferError.NO_ITEMS_FOR_FREE_ITEM ->
                StringResources.getString(R.string.error_special_offer_promo_not_found)
            SpecialOfferError.FIRST_PURCHASE ->
                StringResources.getString(R.string.error_special_offer_first_purchase)
            SpecialOfferError.PROMO_COUNT ->
                StringResources.getString(R.string.error_special_offer_promo_expired)
            SpecialOfferError.PROMO_REUSE ->
                StringResources.getString(R.string.error_special_offer_promo_reuse)
            SpecialOfferError.WORK_WITH_BONUSES ->
                StringResources.getString(R.string.error_special_offer_work_with_bonuses)
            SpecialOfferError.DATE_WORK ->
                dateErrorText(offer)
            SpecialOfferError.TIME_WORK -> {
                val template = StringResources.getString(R.string.error_special_offer_time)
                val period = offer.timePeriod?.glued ?: ""
                template.format(period)
            }
            SpecialOfferError.DAY_WORK ->
                buildDaysText(offer)
            SpecialOfferError.ITEMS_IN_BASKET ->
                itemsErrorText(offer)
            SpecialOfferError.CATEGORIES_IN_BASKET ->
                categoriesErrorText(offer)
            SpecialOfferError.PICKUP ->
                StringResources.getString(R.string.error_special_offer_pickup)
            SpecialOfferError.DELIVERY ->
                StringResources.getString(R.string.error_special_offer_delivery)
            SpecialOfferError.SUM ->
                buildSumText(offer)
            SpecialOfferError.AUTHORIZED ->
                StringResources.getString(R.string.error_special_offer_authorized)
            SpecialOfferError.BITRTHDAY ->
                StringResources.getString(R.string.error_special_offer_birthday)
            SpecialOfferError.NONE -> null
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * The not-one-from-condition wording uses the plural count text; the other wording inserts the
     * bare number.
     */
    private fun countConditionText(offer: SpecialOffer): String {
        return if (!offer.oneItemFromConditions) {
            val count = StringResources.getPlural(
                R.string.plurals_product_count_zero,
                offer.countItemsForCondition,
                offer.countItemsForCondition
            )
            StringResources.getString(R.string.info_special_offer_not_one_from_condition).format(count)
        } else {
            StringResources.getString(R.string.info_special_offer_one_from_condition)
                .format(offer.countItemsForCondition.toString())
        }
    }

    /**
     * Same layout as categoriesErrorText, using the quoted names of the condition's cart items.
     */
    private fun itemsErrorText(offer: SpecialOffer): String {
        var template = if (offer.oneItemFromConditions) {
            StringResources.getString(R.string.error_special_offer_items_basket)
        } else {
            StringResources.getString(R.string.error_special_offer_items_basket_have_one)
        }
        val items = offer.offerIds?.itemsCart
        if (items.isNullOrEmpty()) {
            return StringResources.getString(R.string.error_special_offer_promo_not_found)
        }
        val parts = mutableListOf<CharSequence>()
        template = template.format(items.joinToString(", ") { "\"${it.name}\"" })
        parts.add(template)
        if (offer.countItemsForCondition > 1) {
            parts.add(countConditionText(offer))
        }
        return parts.joinToString(". ") { it }
    }

    /**
     * A start date still in the future gives the "from date" text; any other date failure gets the
     * general date text.
     */
    private fun dateErrorText(offer: SpecialOffer): String {
        val start = offer.dateAvailable
        val now = Calendar.getInstance().time
        if (start != null && start.time > now.time) {
            val template = StringResources.getString(R.string.error_special_offer_date_from)
            return String.format(template, OfferDateFormatter.formatDate(start))
        }
        return StringResources.getString(R.string.error_special_offer_date)
    }

    /**
     * Free units allowed: countItemsForAction (default 1) times the number of fulfilments, e.g. 2
     * per fulfilment met 3 times gives 6. Offers that are not of the free-item type allow 0.
     */
    fun countFreeItemsAllowed(offer: SpecialOffer): Int {
        if (!offer.isFreeItemType()) {
            return 0
        }
        val factor = offer.countItemsForAction ?: 1
        return factor * countApplicableItems(offer, cart.items())
    }

    /**
     * Returns whether the offer was handled as a free-item offer.
     */
    fun applyFreeItemOffer(activity: BaseActivity, offer: SpecialOffer, allowDirectAdd: Boolean = true): Boolean {
        if (offer.isFreeItemType()) {
            addFreeItemsToCart(activity, offer, allowDirectAdd)
            return true
        }
        return false
    }

    /**
     * The dialog is created after the listeners that need it, so they reach it through an
     * ObjectRef that is filled later and cleared on dismiss.
     */
    private fun showFreeItemDialog(activity: BaseActivity, list: List<CartItem>, offer: SpecialOffer) {
        val dialogRef = Ref.ObjectRef<BottomDialog?>()
        val content = FreeItemsView(activity)
        content.setItems(list)

        val alreadySelectedCount = cart.items()
            .filter { it.offerId == offer.id && it.isFreeItem() }
            .sumOf { it.getCount() }
        // The selection limit is the allowance minus the free units this offer already has in the
        // cart.
        content.maxItems = countFreeItemsAllowed(offer) - alreadySelectedCount
        // Enables the button tagged SelectButton only while something is selected; this tag must
        // match the one given to addMessageDialog.
        content.changeListener = {
            dialogRef.element?.setButtonState(content.getSelectedItems().isNotEmpty(), "SelectButton")
        }

        dialogRef.element = activity.showActivityDialog(content) { dialogConfig ->
            dialogConfig.addMessageDialog(
                StringResources.getString(R.string.menu_add),
                "SelectButton"
            ) {
                // Each chosen item is added to the cart as a clone().
                content.getSelectedItems().forEach {
                    val selected = it.clone()
                    cart.addItem(selected)
                }
            }

            dialogConfig.addMessageDialog(
                StringResources.getString(R.string.general_hide)
            ) {
                // no-op
            }
        }

        dialogRef.element?.onDismissListener = {
            dialogRef.element = null
        }
    }

    /**
     * Resets the online service and drops every pending callback whose key removeKeysWithPrefix
     * matches, so replies already in flight reach no one.
     */
    fun cancelCallbacks(prefix: String) {
        onlineService.reset()
        pendingCallbacks.removeKeysWithPrefix(prefix)
    }

    // Callbacks waiting for the online check, keyed by caller prefix plus a timestamp
    private val pendingCallbacks = mutableMapOf<String, (List<SpecialOffer>) -> Unit>()

    /**
     * Orders by final cost, lowest first; used to sort items before they are grouped by category.
     */
    private object CartPriceOrderComparator : Comparator<CartItem> {
        override fun compare(a: CartItem, b: CartItem): Int {
            return a.getFinalCost().compareTo(b.getFinalCost())
        }
    }

    /**
     * Orders by total, lowest first; takeItems and filterItemsByParameter rely on it to favour the
     * cheapest lines.
     */
    private object CartTotalComparator : Comparator<CartItem> {
        override fun compare(a: CartItem, b: CartItem): Int {
            return a.getTotal().compareTo(b.getTotal())
        }
    }

}
