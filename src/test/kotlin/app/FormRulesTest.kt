package app

import android.view.ContextThemeWrapper
import android.view.View
import androidx.fragment.app.DialogFragment
import app.RuleInputs.at
import app.RuleInputs.choose
import app.RuleInputs.item
import app.RuleInputs.parse
import app.pickup.preorder.PreOrderTimePicker
import app.storage.AppSession
import app.ui.helpers.descendants
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.payment.Payment
import com.norneno.data.dto.specialOffers.SpecialOffer
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.dto.textdata.TextDataModelName.*
import com.norneno.domain.offers.*
import com.norneno.presentation.base.view.FieldView
import com.norneno.presentation.base.view.inputView.InputViewMode.*
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.feature.personalinfo.activity.PersonalInfoActivity
import kz.NorneNo.KaragandaRayan.R
import lib.common.ui.feature.vacancies.model.CandidateFieldModel
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** The rules of what the customer fills in: modifiers, form fields, the order JSON, the pre-order time. */
@RunWith(RobolectricTestRunner::class)
class FormRulesTest {
    /**
     * Lazy, so the application exists by first use; the app's light theme lets the form's views
     * resolve their theme attributes.
     */
    private val context by lazy { ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.LightTheme) }

    /**
     * The map's keys are the field models and its values the input views, so a test can pick a
     * field by model name and type into it.
     */
    private fun form(vararg fields: CandidateFieldModel) = TitleListView(context).apply { setItems(null, fields.toList()) }.views

    /**
     * Runs after every test, even a failed one, so one test's RuleInputs state never reaches the
     * next.
     */
    @After
    fun forget() = RuleInputs.forget()

    @Test
    fun modifierGroupsKeepTheirLimits() = with(ModifierValidator) {
        // ModifierValidator keeps this flag across calls, so it is set before anything here
        // depends on it.
        setErrorShown(false)
        // A minimum count without "required": the group counts as optional until one of its
        // modifiers is chosen.
        val edge = parse<CategoryModifiers>("""{"name":"Бортик","select_type":"one_one","minimum_count":1,"modifiers":[{"id":101},{"id":102}]}""")
        val sauce = parse<CategoryModifiers>("""{"name":"Соус","select_type":"one_one","required":true,"modifiers":[{"id":106},{"id":107}]}""")
        val extras = parse<CategoryModifiers>("""{"name":"Добавки","select_type":"all_unlimited","minimum_count":2,"maximum_count":2,
            "modifiers":[{"id":103},{"id":104}]}""")
        val onion = parse<CategoryModifiers>("""{"name":"Лук","select_type":"one_unlimited","maximum_count":3,"modifiers":[{"id":1},{"id":2}]}""")
        // Counts in the group's modifier order, so listOf(0, 1) means only the second modifier is
        // chosen.
        fun counts(group: CategoryModifiers) = group.modifiers.map { it.count }
        fun select(group: CategoryModifiers, index: Int) = selectModifier(group, group.modifiers[index], null)
        // An empty optional group is passed over; the required sauce after it is still asked for (slip A4 stopped there).
        assertTrue(validateModifiers(listOf(edge, sauce))!!.contains("Соус"))
        // One of one: a new choice replaces the old one.
        select(sauce, 0)
        // Choosing the other one moves the single count across: sauce goes from [1, 0] to [0, 1].
        select(sauce, 1)
        assertEquals(listOf(0, 1), counts(sauce))
        assertNull(validateModifiers(listOf(edge, sauce)))
        // A touched optional group needs its minimum; its maximum counts over all its modifiers.
        assertNull(select(extras, 0))
        assertTrue(validateModifiers(listOf(edge, sauce, extras))!!.contains("Добавки"))
        select(extras, 0)
        // Two picks of 103 already fill the maximum of 2, so 104 is refused with a warning and the
        // counts stay [2, 0].
        assertNotNull(select(extras, 1))
        assertEquals(listOf(2, 0), counts(extras))
        assertNull(validateModifiers(listOf(edge, sauce, extras)))
        // One modifier, several times: another is refused once with a warning, then replaces it.
        select(onion, 0)
        select(onion, 0)
        // The first tap on the other modifier only warns; the counts are untouched.
        assertNotNull(select(onion, 1))
        assertEquals(listOf(2, 0), counts(onion))
        // The repeated tap gives no warning and takes the whole count: [2, 0] becomes [0, 1].
        assertNull(select(onion, 1))
        assertEquals(listOf(0, 1), counts(onion))
    }

    @Test
    fun formFieldsGetTheirOwnMessages() {
        // An optional plus, a 7, then exactly ten digits: "+77011234567" matches and "12345" does
        // not.
        val phone = "\\+?7\\d{10}"
        val views = form(CandidateFieldModel(SENDER_NAME, "", EDIT, true), CandidateFieldModel(SENDER_EMAIL, "a@", EDIT, true),
            CandidateFieldModel(RECIPIENT_PHONE, "", EDIT, false), CandidateFieldModel(SENDER_PHONE, "+77011234567", EDIT, true))
        val validator = FormValidator()
        // Only the named field is validated, so another field's error cannot mask this one.
        fun error(name: TextDataModelName) = validator.validateAll(views.filterKeys { it.modelName == name }, phone)
        fun text(id: Int) = context.getString(id)
        // Name and email are both wrong; one message comes back, the name's, which is listed
        // first.
        assertEquals(text(R.string.error_empty_sender_name), validator.validateAll(views, phone))
        assertEquals(text(R.string.error_incorrect_email), error(SENDER_EMAIL))
        assertNull(error(SENDER_PHONE))
        // The recipient's phone may stay empty; filled in wrongly it is called incorrect, not empty (slip A22).
        assertNull(error(RECIPIENT_PHONE))
        views.entries.first { it.key.modelName == RECIPIENT_PHONE }.value.setText("12345")
        assertEquals(text(R.string.error_incorrect_phone), error(RECIPIENT_PHONE))
    }

    @Test
    fun orderJsonCarriesBasketFormAndPayment() {
        choose(1, 11)
        val basket = RuleInputs.graph().basket
        // 106 has no count and is left out of the request; the second group has no modifiers and
        // adds nothing.
        basket.addItem(item("""{"parameter_id":31,"count":2,"chosen_parameter":{"id":31,"category_modifiers":[{"modifiers":[{"id":106},
            {"id":107,"count":1}]},{"name":"Без списка"}]}}"""))
        basket.addItem(item("""{"parameter_id":41,"count":1}"""))
        val drink = parse<SpecialOffer>("""{"id":3,"type":"free_item_to_choose","ids":{"action":{"items":[41,51],
            "items_cart":[{"parameter_id":51}]}}}""")
        basket.addItem(drink.ids.action.itemsCart[0].clone())
        basket.addOffer(drink)
        basket.addOffer(parse("""{"id":2,"type":"fixed_discount_on_all_order","promo_code":"PIZZA500"}"""))
        // No item is chosen for this offer, so it is missing from "special_offers" in both
        // requests below.
        basket.addOffer(parse("""{"id":8,"type":"free_item_to_choose","promo_code":"NONE_CHOSEN"}"""))
        val fields = form(CandidateFieldModel(SENDER_NAME, "Айгерим", EDIT, true), CandidateFieldModel(COMMENT, "", EDIT, false),
            CandidateFieldModel(CHANGE, "5000", EDIT, false), CandidateFieldModel(PAYMENT_TYPE, "Наличными", CLICK, true))
        // From the asserts below: index 0 is cash (payment_method 1), index 2 is card online
        // (payment_id 3), index 3 turns the action into "processing".
        val payments = parse<Array<Payment>>(RuleInputs.catalogue.at("settings", "regional_settings")["payments"].toString())
        // Cash: paid lines with modifiers, the free drink under its offer, the change; blank and info-only fields left out.
        assertEquals("""{"action":"new","info":{"district_id":11,"payment_method":1},"cart":[{"id":31,"count":2,"modifiers":""" +
            """[{"id":107,"count":1}]},{"id":41,"count":1}],"fields":{"sender_name":"Айгерим","change":"5000"},""" +
            """"special_offers":[{"id":3,"items":[51]},{"id":2,"code":"PIZZA500"}]}""",
            OrderRequestBuilder(basket).buildOrderRequest(fields, null, payments[0], null, 0.0).toString())
        // Card online at a pickup address, for a set time, part paid with bonuses: no change.
        val time = Calendar.getInstance().apply { set(2025, Calendar.JUNE, 2, 18, 30, 0) }
        // A pickup address and a time add pickup_address_id and date_preorder; 150.456 bonuses are
        // sent rounded to two places, 150.46.
        val card = OrderRequestBuilder(basket).buildOrderRequest(fields, AppSession.city!!.pickupAddresses[0], payments[2], time, 150.456)
        assertEquals("""{"district_id":11,"pickup_address_id":1,"date_preorder":"2025-06-02 18:30:00","payment_id":3,"bonuses":150.46}""",
            card["info"].toString())
        assertEquals("""{"sender_name":"Айгерим"}""", card["fields"].toString())
        // Only the action changes with this payment; every other request above has "new".
        assertEquals("processing", OrderRequestBuilder(basket).buildOrderRequest(fields, null, payments[3], null, 0.0)["action"].asString)
    }

    @Test
    fun preOrderTooSoonNamesTheMinimumInForce() {
        // No minimum set for delivery: the district's delivery time (60 minutes) is the minimum.
        choose(1, 11)
        // With min_time_delivery gone, the district's time_delivery of 60 becomes the minimum the
        // message should name.
        RuleInputs.settings { at("pre_order_settings").remove("min_time_delivery") }
        RuleInputs.graph().basket.addItem(item("""{"parameter_id":11,"count":2,"chosen_parameter":{"id":11,"cost":2500}}"""))
        val activity = Robolectric.buildActivity(PersonalInfoActivity::class.java).setup().get()
        // Clicking the pre-order field opens the time sheet; the lookup is by model name, not view
        // id.
        activity.window.decorView.descendants.filterIsInstance<FieldView>().first { it.field.modelName == PRE_ORDER_DELIVER_TO }.performClick()
        // SETTLE returns once the main looper stays idle, which is when the sheet is showing.
        Harness.settle(Harness.SETTLE)
        // The sheet opens at the earliest moment; taken as it is, it is just too soon when checked.
        val sheet = activity.supportFragmentManager.findFragmentByTag("BottomDialog") as DialogFragment
        sheet.requireDialog().findViewById<View>(R.id.calendar_picker_done).performClick()
        Harness.settle(Harness.SETTLE)
        // Slip A15 printed the configured minimum, 0.
        val message = String.format(context.getString(R.string.pre_order_error_min_interval), 60)
        assertTrue(Harness.tree(ShadowDialog.getLatestDialog().window!!.decorView).contains(message))
        // Working hours hold from an hour before the chosen time: 10:30 is too early for a district open from 10:00.
        AppSession.district = parse("""{"id":11,"work_time":[${List(7) { "[\"10:00-22:00\"]" }.joinToString()}],"delivery_info":{"time_delivery":60}}""")
        // Checked from one hour earlier, 10:30 means 9:30, before the 10:00 opening.
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1); set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 30) }
        assertFalse(PreOrderTimePicker().isValid(tomorrow))
        // apply moves the same Calendar to 11:30, checked from 10:30, within the hours.
        assertTrue(PreOrderTimePicker().isValid(tomorrow.apply { add(Calendar.HOUR_OF_DAY, 1) }))
    }
}
