package app

import app.RuleInputs.at
import app.RuleInputs.choose
import app.RuleInputs.item
import app.RuleInputs.parse
import app.RuleInputs.settings
import app.storage.*
import app.ui.helpers.*
import com.norneno.data.dto.delivery.DeliveryInfo
import com.norneno.domain.offers.BonusCalculator
import com.norneno.domain.offers.DeliveryConditions
import com.norneno.domain.time.CalendarUtils
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/** The money rules: bonus accrual and withdrawal, the payable total, delivery terms and number formats. */
@RunWith(RobolectricTestRunner::class)
class PriceRulesTest {
    /**
     * Lazy, so the graph is built on first use, once the test's App is running.
     */
    private val basket by lazy { RuleInputs.graph().basket }

    @After
    fun forget() = RuleInputs.forget()

    /** Karaganda centre (delivery 500 below 10000, minimum 3000), the catalogue's bonus rules (5 %, 50 % payable),
     *  a pizza of 2500 with 500 off, and two cakes of 1200, 100 bonuses each, that offers may not discount. */
    private fun fill() {
        // City 1, district 11: Karaganda centre, as the fill() doc describes.
        choose(1, 11)
        settings()
        basket.addItem(item("""{"parameter_id":11,"count":1,"bonuses":{"accrual":true,"withdraw":true},"chosen_parameter":{"id":11,"cost":2500,
            "special_offers":[{"name":"sale","for_count":1,"discount_amount":500,"type":"DISCOUNT_FIXED","show_in_old_price":false}]}}"""))
        basket.addItem(item("""{"parameter_id":61,"count":2,"bonuses":{"accrual":true,"withdraw":true},"cart_settings":{"discount":false},
            "chosen_parameter":{"id":61,"cost":1200,"bonuses":100}}"""))
    }

    @Test
    fun bonusesAccrueOnceAndArePaidWithinLimits() = with(BonusCalculator) {
        fill()
        // 5 % of the pizza's 2500 less its discount share (500 / 2500) = 100, and the cakes' 2 × 100
        // (slip A8 took the discount off twice: 80 + 200).
        assertEquals(300.0, bonusAccrual(basket, 0.0), 0.001)
        // A discount on an item that offers may not discount stays out of that share: a cola, 5 % of 450.
        val cola = item("""{"parameter_id":41,"count":1,"bonuses":{"accrual":true},"cart_settings":{"discount":false},"chosen_parameter":
            {"id":41,"cost":450,"special_offers":[{"for_count":1,"discount_amount":50,"type":"DISCOUNT_FIXED"}]}}""")
        basket.addItem(cola)
        assertEquals(322.5, bonusAccrual(basket, 0.0), 0.001)
        // Removed so the later sums cover fill() alone.
        basket.deleteItem(cola)
        // With "decrease", accrual shrinks by the part paid in bonuses: 300 × (4400 − 1100) / 4400.
        settings { at("bonuses_settings", "rule_settings", "accrual").addProperty("decrease", true) }
        assertEquals(225.0, bonusAccrual(basket, 1100.0), 0.001)
        // An offer of the order that earns no bonuses stops accrual.
        basket.addOffer(parse("""{"id":7,"promo_code":"NOBONUS","accrual_bonuses_enabled":false}"""))
        assertEquals(0.0, bonusAccrual(basket, 0.0), 0.0)

        // Paying with bonuses: no more than the balance, nor half the items net of discounts ((4900 − 500) / 2).
        UserPrefs.setPhone("77011234567")
        fun maxPayment(balance: Int): Double {
            // The client carries the phone stored above.
            UserPrefs.setCurrentClient(parse("""{"id":501,"phone":"77011234567","balance":$balance}"""))
            return maxBonusPayment(basket)
        }
        // The 1500 balance is below the 2200 cap.
        assertEquals(1500.0, maxPayment(1500), 0.001)
        // Capped at (4900 − 500) / 2 = 2200.
        assertEquals(2200.0, maxPayment(5000), 0.001)
        assertEquals(0.0, maxPayment(0), 0.0)
    }

    @Test
    fun payableTotalTakesDeliveryAndMinimumIntoAccount() = with(BonusCalculator) {
        fill()
        // 4900 − 500 off, + 500 delivery below 10000; bonuses paid come off the total.
        assertEquals(4900.0, payableTotal(basket), 0.001)
        assertEquals(3900.0, payableTotal(basket, 1000.0), 0.001)
        assertEquals(4400.0, payableTotal(basket, applyDelivery = false), 0.001)
        // A pickup minimum of -1 falls back to the district's 3000; paid bonuses count against it only if the rule says so.
        assertEquals(3000.0, minimumOrderSum(true), 0.0)
        assertTrue(canUseBonuses(basket, false, 1500.0))
        settings {
            at("bonuses_settings").addProperty("minimum_sum", true)
            at("pickup_settings").addProperty("min_sum", 1000)
        }
        // With the rule on, the 1500 paid counts against the delivery minimum of 3000 but not
        // against the pickup minimum of 1000.
        assertFalse(canUseBonuses(basket, false, 1500.0))
        assertTrue(canUseBonuses(basket, true, 1500.0))
        // No delivery cost on pickup (Temirtau), even where delivery is paid, nor from 10000 (3 pizzas more: 11900).
        val paid = AppSession.deliveryInfo
        choose(2, 21)
        // Restored after choose(), so only the district differs from the paid-delivery case.
        AppSession.deliveryInfo = paid
        assertEquals(4400.0, payableTotal(basket), 0.001)
        choose(1, 11)
        basket.addItem(item("""{"parameter_id":11,"count":3,"chosen_parameter":{"id":11,"cost":2500}}"""))
        // 4900 + 3 × 2500 − 500 = 11900, with no delivery cost from 10000.
        assertEquals(11900.0, payableTotal(basket), 0.001)
    }

    @Test
    fun deliveryTermsFollowTheDistrictAndTheClock() = with(DeliveryConditions) {
        // 2 June 2025 is a Monday. Temirtau: 09–21 on weekdays, 10–20 on Saturday, closed on Sunday.
        fun moment(day: Int, hour: Int, minute: Int = 0) = Calendar.getInstance().apply { set(2025, Calendar.JUNE, day, hour, minute, 0) }
        choose(2, 21)
        assertTrue(isDistrictOpenAt(moment(2, 9)))
        // 21:00 is closing time and already closed.
        assertFalse(isDistrictOpenAt(moment(2, 21)))
        // Saturday 7 June, 9:30 is before the 10:00 opening.
        assertFalse(isDistrictOpenAt(moment(7, 9, 30)))
        // Sunday 8 June.
        assertFalse(isDistrictOpenAt(moment(8, 12)))
        // Karaganda: the City Mall pickup closes at 22 on weekdays and 23 at weekends; Erubaeva never closes.
        choose(1, 11)
        val mall = AppSession.city!!.pickupAddresses[1]
        // Saturday, before 23:00.
        assertTrue(isPickupOpenAt(mall, moment(7, 22, 30)))
        // Monday, after 22:00.
        assertFalse(isPickupOpenAt(mall, moment(2, 22, 30)))
        // Another pickup point, which never closes, is still open.
        assertTrue(isPickupOpen(moment(2, 22, 30)))
        assertEquals(3000.0, minOrderSum, 0.0)
        assertEquals(60, deliveryTime)
        assertFalse(isSumAllowed(9999.0))
        assertTrue(isSumAllowed(10000.0))
        // The extra minimum and the extra time apply on their days and hours only.
        val today = CalendarUtils.dayOfWeek(Calendar.getInstance())
        fun terms(day: Int) = parse<DeliveryInfo>("""{"not_free_delivery":false,"time_delivery":60,
            "extra_time":true,"extra_time_delivery":90,"extra_time_delivery_periods":["00:00-24:00"],"min_sum_order":3000,
            "extra_min_sum":true,"extra_sum":5000,"extra_sum_days":[$day],"extra_day_periods":["00:00-24:00"]}""")
        AppSession.deliveryInfo = terms(today)
        assertEquals(5000.0, minOrderSum, 0.0)
        assertEquals(90, deliveryTime)
        assertTrue(isSumAllowed(0.0))
        // The next day, wrapping 7 to 1.
        AppSession.deliveryInfo = terms(today % 7 + 1)
        assertEquals(3000.0, minOrderSum, 0.0)
    }

    @Test
    fun numbersRoundAndPrintInTheCurrency() {
        choose(1, 11)
        // Tenge: two places at most, half-even on the double's exact value, trailing zeros dropped.
        assertEquals(2.67, roundToPlaces(2.675), 0.0)
        assertEquals("2.5", formatDecimal(2.50))
        assertEquals("1200", formatDecimal(1200.0))
        // 1500.254 rounds to 1500.25.
        assertEquals("1500.25 ${AppConfig.currencySymbol}", 1500.254.formatWithTemplate())
        assertTrue(3.0.isInteger())
        assertFalse(2.999.isInteger())
        assertFalse(0.001.isZero)
    }
}
