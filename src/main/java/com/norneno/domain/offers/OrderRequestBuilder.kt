/*
 * Builds the JSON body sent to place an order, made from the basket, the form fields, the pickup
 * address, the payment, an optional preorder time and the bonuses to spend. buildOrderRequest puts
 * together an "info" object, a "cart" array, a "fields" object and, only when the basket has
 * special offers, a "special_offers" array. Paid cart lines carry their modifier counts, and
 * ModifierValidator decides whether any are attached. Free items are left out of "cart" and are
 * listed instead under their special offer. The basket's items and offers are read at each call,
 * so a later build reflects later basket changes.
 */
package com.norneno.domain.offers

import app.storage.AppConfig
import app.ui.helpers.isZero
import app.ui.helpers.roundToPlaces
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.cart.CartItem
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.payment.Payment
import com.norneno.data.dto.payment.PaymentType
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.domain.Basket
import com.norneno.domain.time.DateFormatter
import com.norneno.presentation.base.view.FieldView
import com.norneno.presentation.base.view.titlelist.FormField
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Calendar
import java.util.Locale

class OrderRequestBuilder(private val basket: Basket) {
    private val dateFormat = DateFormatter("yyyy-MM-dd HH:mm:ss", Locale.US)

    fun buildOrderRequest(
        fields: Map<FormField, FieldView>,
        address: PickupAddress?,
        payment: Payment,
        orderingTime: Calendar?,
        bonusToUse: Double
    ): JsonObject {
        val request = JsonObject()
        // Google Pay orders are sent with action "processing", and every other payment type is
        // sent with "new".
        request.addProperty("action", if (payment.type == PaymentType.GOOGLE_PAY) "processing" else "new")
        request.add("info", buildOrderInfo(address, payment, orderingTime, bonusToUse))
        request.add("cart", buildCartItems(basket.items))
        request.add("fields", buildFields(fields, payment.isCash))
        if (basket.specialOffers.isNotEmpty()) {
            request.add("special_offers", buildSpecialOffers())
        }
        return request
    }

    private fun buildOrderInfo(
        address: PickupAddress?,
        payment: Payment,
        orderingTime: Calendar?,
        bonusToUse: Double
    ): JsonObject {
        val districtId = AppConfig.districtId
        val info = JsonObject()
        // The district comes from the global AppConfig rather than from the arguments.
        info.addProperty("district_id", districtId)
        if (address != null) info.addProperty("pickup_address_id", address.id)
        // Formatted with Locale.US, so the server gets Latin digits whatever the device locale.
        if (orderingTime != null) info.addProperty("date_preorder", dateFormat.format(orderingTime.time))
        // An empty payment adds neither key. Offline payments go under "payment_method", Google
        // Pay and online payments go under "payment_id", and other types add nothing.
        if (!payment.isEmpty) {
            when (payment.type) {
                PaymentType.OFFLINE -> info.addProperty("payment_method", payment.id)
                PaymentType.GOOGLE_PAY, PaymentType.ONLINE -> info.addProperty("payment_id", payment.id)
                else -> {}
            }
        }
        // Bonuses are sent only when they are non-zero, after rounding with roundToPlaces.
        if (!bonusToUse.isZero) info.addProperty("bonuses", roundToPlaces(bonusToUse))
        return info
    }

    private fun buildCartItems(items: List<CartItem>): JsonArray {
        val cartItems = JsonArray()
        for (item in items) {
            // Lines with a non-positive count are dropped, and free items are dropped here because
            // buildSpecialOffers sends them.
            if (item.count <= 0 || item.isFreeItem) continue
            val itemObject = JsonObject()
            itemObject.addProperty("id", item.parameterId)
            itemObject.addProperty("count", item.count)
            // The "modifiers" key appears only when at least one category of the chosen parameter
            // has a positive total count.
            if (ModifierValidator.getTotalSelectedCount(item.chosenParameter) > 0) {
                itemObject.add("modifiers", buildItemModifiers(item))
            }
            cartItems.add(itemObject)
        }
        return cartItems
    }

    private fun buildItemModifiers(item: CartItem): JsonArray {
        val modifiers = JsonArray()
        val parameter = item.chosenParameter
        parameter.categoryModifiers?.forEach { addModifiers(modifiers, it) }
        return modifiers
    }

    private fun addModifiers(modifiers: JsonArray, modifiersCategory: CategoryModifiers) {
        val category = modifiersCategory.modifiers
        // A category with a null modifier list adds nothing, as getSelectedCount counts it.
        for (modifier in category.orEmpty()) {
            // Zero counts are skipped, so each entry pairs a modifier id with its picked count.
            if (modifier.count == 0) continue
            val modifierObject = JsonObject()
            modifierObject.addProperty("id", modifier.id)
            modifierObject.addProperty("count", modifier.count)
            modifiers.add(modifierObject)
        }
    }

    private fun buildFields(fields: Map<FormField, FieldView>, includeChange: Boolean): JsonObject {
        val fieldsObject = JsonObject()
        for ((field, view) in fields) {
            val value = view.textValue
            val modelName = field.modelName
            // Fields of these model names are never written into "fields", whatever text they
            // hold.
            if (modelName === TextDataModelName.PAYMENT_TYPE
                || modelName === TextDataModelName.PICKUP
                || modelName === TextDataModelName.SELECT_ADDRESS
                || modelName === TextDataModelName.SELECT_LOCATION
                || modelName === TextDataModelName.PRE_ORDER_DELIVER_TO
                || modelName === TextDataModelName.PRE_ORDER_PREPARE_FOR
            ) continue
            // Empty values are left out, so the server sees no key for blank fields.
            if (value.isEmpty()) continue
            // The enum name is lowercased with Locale.US to avoid locale-specific case rules, so
            // CHANGE always becomes "change".
            val key = modelName.name.lowercase(Locale.US)
            when (modelName) {
                // The change field is sent only when includeChange is true, which
                // buildOrderRequest sets from payment.isCash.
                TextDataModelName.CHANGE -> if (includeChange) {
                    fieldsObject.addProperty(key, view.textValue)
                }
                else -> fieldsObject.addProperty(key, value)
            }
        }
        return fieldsObject
    }

    /**
     * Offers that are not of the free-item type are always sent with their id and, if present,
     * their promo code. A free-item offer is sent only if some free cart item has the same
     * offerId. For example, offer 7 with two such items becomes {"id":7,"items":[p1,p2]}, and with
     * none it is omitted.
     */
    private fun buildSpecialOffers(): JsonArray {
        val specialOffers = JsonArray()
        val offerItems = basket.items.filter { it.isFreeItem }
        for (specialOffer in basket.specialOffers) {
            val offer = JsonObject()
            offer.addProperty("id", specialOffer.id)
            if (!specialOffer.promoCode.isNullOrEmpty()) {
                offer.addProperty("code", specialOffer.promoCode)
            }
            if (!specialOffer.isFreeItemType) {
                specialOffers.add(offer)
                continue
            }
            val items = offerItems.filter { it.offerId == specialOffer.id }
            if (items.isEmpty()) {
                continue
            }
            val parameterIds = JsonArray()
            for (item in items) parameterIds.add(item.parameterId)
            offer.add("items", parameterIds)
            specialOffers.add(offer)
        }
        return specialOffers
    }
}
