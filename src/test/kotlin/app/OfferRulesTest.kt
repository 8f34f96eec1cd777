package app

import android.view.ContextThemeWrapper
import android.view.View.MeasureSpec
import androidx.recyclerview.widget.RecyclerView
import app.RuleInputs.choose
import app.RuleInputs.item
import app.RuleInputs.parse
import app.cart.freeoffer.FreeItemsView
import app.client.data.model.menu.MenuModel
import app.network.responses.OrderResponse
import app.storage.UserPrefs
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.payment.Payment
import com.norneno.data.dto.specialOffers.SpecialOffer
import com.norneno.data.dto.specialOffers.SpecialOfferError.*
import com.norneno.domain.api.OrderRequest
import com.norneno.domain.network.request.DataRequest
import com.norneno.domain.offers.*
import com.norneno.domain.storage.menu.MenuStorage
import kz.NorneNo.KaragandaRayan.R
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import java.util.Calendar

/** The offer rules: online checks, discounts spread over the basket, the pickup/delivery flag, free items. */
@RunWith(RobolectricTestRunner::class)
class OfferRulesTest {
    /**
     * Lazy, so the graph is built after Robolectric has the application ready.
     */
    private val ui by lazy { RuleInputs.graph() }

    /**
     * One line of pizzas, parameter 11, 2500 each.
     */
    private fun pizzas(count: Int) = item("""{"parameter_id":11,"count":$count,"chosen_parameter":{"id":11,"cost":2500}}""")

    /** As the menu does after a load (without API checks it answers at once); the basket's discount then. */
    private fun applyOffers(): Double {
        var done = false
        // With no online checks the callback runs before applyOffers returns; the assert below
        // depends on that.
        ui.specialOfferManager.applyOffers(0.0, ui.basket.isPickup, "test") { done = true }
        assertTrue(done)
        return CartDiscountCalculator.getTotalDiscount(ui.basket)
    }

    @After
    fun forget() = RuleInputs.forget()

    @Test
    fun onlineChecksFollowTheCustomersOrders() {
        // Online checks and orders go to this server; it is stopped at the end of the test.
        val server = Harness.startServer()
        choose(1, 11)
        UserPrefs.setPhone("77011234567")
        val checker = ui.specialOfferChecker
        // The first two catalogue offers: the first-order offer and the one-time promo.
        fun offers() = parse<Array<SpecialOffer>>(RuleInputs.catalogue["offers"].toString()).take(2)
        fun check(): List<Any?> {
            SpecialOfferChecker.setSkipFirstPurchase(false) // kept for the process otherwise
            val offers = offers()
            var done = false
            checker.checkOffers(offers) { done = true }
            // The answer comes from a background thread, so the test waits for the callback.
            assertTrue(Harness.settle { done })
            return offers.map { it.onlineOfferError }
        }
        fun promoLeft(offer: SpecialOffer): Boolean? {
            var answer: Boolean? = null
            checker.checkOnline(offer, null) { ok, _ -> answer = ok }
            // Without an answer within 15 s this returns null, and the asserts below fail.
            Harness.settle { answer != null }
            return answer
        }
        // No order yet: the first-order offer and the one-time promo pass (slip A1 refused the first order its offer).
        assertEquals(listOf(NONE, NONE), check())
        // A birthday offer on the client's birthday, born in a year of the other length: the server is asked.
        val today = Calendar.getInstance()
        val y = today.get(Calendar.YEAR)
        val feb29 = today.get(Calendar.MONTH) == Calendar.FEBRUARY && today.get(Calendar.DAY_OF_MONTH) == 29
        // Every fourth year is taken as leap. Today on 29 February, y − 4 keeps a date that
        // exists. Otherwise, of the last three years exactly one differs in leap length: for 2025
        // that is 2024, for 2024 it is 2023.
        val born = if (feb29) y - 4 else (1..3).map { y - it }.first { (it % 4 == 0) != (y % 4 == 0) }
        // Calendar months count from 0, hence the + 1 for the date's MM.
        UserPrefs.setCurrentClient(parse("""{"id":501,"phone":"77011234567","date_of_birth":"$born-%02d-%02d"}""".format(today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH))))
        var birthdayDone = false
        checker.checkOffers(listOf(parse("""{"id":9,"use_only_birthday":true,"reuse":true}"""))) { birthdayDone = true }
        assertTrue(Harness.settle { birthdayDone })
        assertTrue(server.requests().any { "check_birthday" in it })
        val promo = offers()[1]
        assertEquals(true, promoLeft(promo))
        assertEquals(false, promoLeft(parse("""{"promo_code":"NOPE"}""")))
        // An offer already marked PROMO_REUSE is refused.
        assertEquals(false, promoLeft(parse<SpecialOffer>("""{"promo_code":"PIZZA500"}""").apply { onlineOfferError = PROMO_REUSE }))
        // An order with the promo code, built and sent as the checkout does; then both offers are used up.
        ui.basket.addItem(pizzas(2))
        ui.basket.addOffer(promo)
        // No fields, address, time or bonuses: only the basket and the promo matter here.
        val json = OrderRequestBuilder(ui.basket).buildOrderRequest(emptyMap(), null, Payment(), null, 0.0)
        var sent = false
        ui.norneNoController.execute(OrderRequest(json), DataRequest<OrderResponse>().apply { onSuccess { sent = true } })
        assertTrue(Harness.settle { sent })
        // The server keeps each order it took, and later checks answer from them.
        assertEquals(1, server.orders().size)
        // After one order, the first-order offer and the one-time promo are both used up.
        assertEquals(listOf(FIRST_PURCHASE, PROMO_REUSE), check())
        server.stop()
    }

    @Test
    fun discountsLandOnTheUnitsTheOffersName() {
        choose(1, 11)
        // 10 % on pizzas and colas, given only when the basket has 2 of each.
        val eachOf = """{"id":21,"type":"percent_discount_on_items","discount":10,"one_item_from_conditions":true,
            "count_items_for_condition":2,"ids":{"action":{"items":[11,41]}}}"""
        val whole = """{"id":22,"type":"fixed_discount_on_all_order","discount":300}"""
        val promo = parse<SpecialOffer>("""{"id":23,"type":"fixed_discount_on_all_order","discount":500,"promo_code":"PIZZA500"}""")
        // applyOffers takes its offers from MenuStorage, so this list sets what is applied.
        MenuStorage.save(MenuModel(offers = listOf(parse(eachOf), parse(whole), promo)))
        val cola = item("""{"parameter_id":41,"count":1,"chosen_parameter":{"id":41,"cost":450}}""")
        // Discount off for this item, so no offer may land on it.
        val cake = item("""{"parameter_id":61,"count":1,"chosen_parameter":{"id":61,"cost":1200},"cart_settings":{"discount":false}}""")
        listOf(pizzas(4), cola, cake).forEach(ui.basket::addItem)
        // "Each of" needs 2 pizzas and 2 colas: one cola voids it (slip A3 then discounted all 4 pizzas);
        // the 300 is spread over the 5 units that may be discounted, none on the cake; no promo code yet.
        assertEquals(300.0, applyOffers(), 0.001)
        assertEquals(0.0, CartDiscountCalculator.getItemDiscount(cake), 0.0)
        // A second cola: 10 % of 2 pizzas and 2 colas (590), and the 300.
        ui.basket.addItem(cola)
        // 10 % of 2 × 2500 + 2 × 450 = 590, plus the 300: 890.
        assertEquals(890.0, applyOffers(), 0.001)
        // The promo's 500 counts only once its code is entered.
        ui.basket.addOffer(promo)
        // 890 + 500 = 1390.
        assertEquals(1390.0, applyOffers(), 0.001)
        // A discount never exceeds what the items cost.
        MenuStorage.save(MenuModel(offers = listOf(parse(whole.replace("300", "100000")))))
        // The basket costs 4 × 2500 + 2 × 450 + 1200 = 12100, so the 100000 is capped there.
        assertEquals(12100.0, applyOffers(), 0.001)
    }

    @Test
    fun offerConditionsFollowTheOrderAndTheMoment() {
        val som = ui.specialOfferManager
        // Ids come from the name's length, 6 for pickup and 7 for courier, so the two offers
        // differ.
        fun only(way: String) = parse<SpecialOffer>("""{"id":${way.length},"name":"$way","type":"percent_discount_on_all_order",
            "automatic":true,"automatic_old_cost_for_items":true,"discount":10,"delivery_method":"$way"}""")
        val food = parse<Food>("""{"id":1,"cart_settings":{"discount":true},"parameters":[{"id":11,"cost":2500}]}""")
        MenuStorage.save(MenuModel(foods = listOf(food), offers = listOf(only("pickup"), only("courier"))))
        fun menuOffers(cityId: Int, districtId: Int): List<String> {
            choose(cityId, districtId)
            // Recomputes the offers shown on the food for the location just chosen.
            som.resetFoodOffers()
            return food.parameters[0].specialOffers.map { it.name }
        }
        // Menu prices show the offers of the city's way: Temirtau pickup, Karaganda delivery (slip A2 swapped them).
        assertEquals(listOf("pickup"), menuOffers(2, 21))
        assertEquals(listOf("courier"), menuOffers(1, 11))

        ui.basket.addItem(pizzas(1))
        // Noon on a day that counts as "1" in days_of_week.
        val mondayNoon = Calendar.getInstance().apply { set(2025, Calendar.JUNE, 2, 12, 0) }
        fun error(extra: String, type: String = "percent_discount_on_all_order", bonuses: Double = 0.0, signedIn: Boolean = true) =
            som.checkOfferError(parse("""{"type":"$type","discount":5$extra}"""), false, bonuses, false, signedIn, mondayNoon)
        // Inside the 11:00–13:00 period, on day "1", and the 2500 basket equals to_sum, which
        // still passes.
        assertNull(error(""","delivery_method":"all","days_of_week":["1"],"time_period":{"splitted":["11:00-13:00"]},"to_sum":2500"""))
        assertEquals(PICKUP, error(""","delivery_method":"pickup""""))
        assertEquals(WORK_WITH_BONUSES, error(""","work_with_pay_bonuses_enabled":false""", bonuses = 100.0))
        assertEquals(AUTHORIZED, error(""","authorized_users_enabled":true""", signedIn = false))
        // Expired before the moment checked.
        assertEquals(DATE_WORK, error(""","date_expiration":"2025-06-01 00:00:00""""))
        assertEquals(DAY_WORK, error(""","days_of_week":["2","3"]"""))
        assertEquals(TIME_WORK, error(""","time_period":{"splitted":["13:00-15:00"]}"""))
        // The basket holds one pizza, 2500, below 3000.
        assertEquals(SUM, error(""","from_sum":3000"""))
        // A free-item offer naming no items cannot be used.
        assertEquals(NO_ITEMS_FOR_FREE_ITEM, error("", "free_item_to_choose"))
    }

    @Test
    fun freeItemsFollowTheAllowance() {
        choose(1, 11)
        val som = ui.specialOfferManager
        // A drink, cola or morse, for every 2 pizzas.
        val offer = parse<SpecialOffer>("""{"id":31,"type":"free_item_to_choose_if_buy_items","count_items_for_condition":2,
            "ids":{"condition":{"items":[11]},"action":{"items":[41,51],"items_cart":[{"parameter_id":41,"chosen_parameter":{"id":41}},
            {"parameter_id":51,"chosen_parameter":{"id":51}}]}}}""")
        MenuStorage.save(MenuModel(offers = listOf(offer)))
        val pizza = pizzas(5)
        ui.basket.addItem(pizza)
        // 5 pizzas, 2 needed per drink: 5 / 2 = 2, rounded down.
        assertEquals(2, som.countFreeItemsAllowed(offer))
        // None of the 2 allowed drinks is in the basket yet.
        assertFalse(som.checkFreeItemCount(offer))
        // The picker sheet's list, 2 to choose: a row tap ticks the row and tells the sheet (slip A14: it did not).
        val picker = FreeItemsView(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.LightTheme))
        picker.setItems(offer.ids.action.itemsCart)
        picker.maxItems = 2
        var changes = 0
        picker.changeListener = { changes++ }
        // A RecyclerView creates its rows only on layout; without it getChildAt returns null.
        picker.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1280, MeasureSpec.AT_MOST))
        picker.layout(0, 0, 720, picker.measuredHeight)
        val rows = picker.findViewById<RecyclerView>(R.id.special_offer_free_items_list)
        rows.getChildAt(0).performClick()
        rows.getChildAt(1).performClick()
        assertEquals(2, changes)
        // "Add" puts the chosen drinks in the basket as the offer's free lines.
        picker.getSelectedItems().forEach { ui.basket.addItem(it.clone()) }
        // Both lines stay marked free under offer 31, in the order they were chosen.
        assertEquals(listOf(41, 51), ui.basket.items.filter { it.isFreeItem && it.offerId == 31 }.map { it.parameterId })
        assertTrue(som.checkFreeItemCount(offer))
        // Two pizzas fewer, one drink fewer: the next offer check trims the free lines.
        ui.basket.removeItem(pizza)
        // Each call takes one pizza: 5 − 2 = 3, so 3 / 2 = 1 drink allowed.
        ui.basket.removeItem(pizza)
        // The offer check trims the free lines to the new allowance.
        applyOffers()
        assertEquals(1, ui.basket.items.filter { it.isFreeItem }.sumOf { it.count })
    }
}
