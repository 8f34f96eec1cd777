/*
 * Robolectric tests that drive the app's screens through ordering against a replacement server:
 * the menu and its counters, the modifiers screen, promo codes and the checkout gate in the
 * basket, and the personal info form that sends the order. JUnit builds a new instance for each
 * test, so each test gets a freshly reset harness and its own server, and `stop` ends whichever
 * server is current at the end. Some tests stop the server and start a new one on the same port,
 * so the app sees a failed request and then the same address answering again. Every tap or click
 * helper settles afterwards, so answers have arrived before the next assertion.
 */
package app

import app.ViewFinder.views
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.ui.base2.BaseFragment
import app.ui.helpers.formatWithTemplate
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.CounterView
import com.norneno.presentation.base.view.FieldView
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.menu.view.FoodItemView
import com.norneno.presentation.feature.modifiers.activity.ModifiersActivity
import com.norneno.presentation.feature.personalinfo.activity.PersonalInfoActivity
import kz.NorneNo.KaragandaRayan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.server.ReplacementServer

/** J3–J6: menu → basket → modifiers → promo and checkout gate → order, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class OrderJobsTest {
    // A fresh install: the objects that keep stored values in memory outlive the per-test storage.
    private var server = run { Harness.reset(); Harness.startServer() }
    /**
     * Assigned by `openMain` or directly by a test; `root` and `basket` read it, so they can only
     * be used once it is set.
     */
    private lateinit var main: MainActivity
    private val root get() = main.window.decorView
    /**
     * Read again on each use from whatever fragment is in `frame_layout`, so it follows screen
     * changes, but it holds only while that fragment is a `BaseFragment`.
     */
    private val basket get() = (main.supportFragmentManager.findFragmentById(R.id.frame_layout) as BaseFragment).basket

    /**
     * Stops the server held at the end of the test, which is the restarted one if a test replaced
     * it.
     */
    @After fun stop() = server.stop()

    /** Stops the replacement server and returns its port, where it is started again. */
    private fun stopServer(): Int = server.url().substringAfterLast(':').trim('/').toInt().also { server.stop() }

    /**
     * Null when there is no dialog or the latest one is no longer showing; passing
     * `custom_dialog_title` reads the title instead of the message.
     */
    private fun dialogText(id: Int = R.id.custom_dialog_message): String? =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(id)?.text?.toString()

    /** Taps the shown view with this text, or its nearest clickable parent, and lets the requests answer. */
    private fun tap(on: View, text: String) {
        AppFlow.click(on, text)
        // Settles after every tap so that requests the tap sent are answered before the caller
        // asserts.
        Harness.settle(Harness.SETTLE)
    }

    /**
     * Taps inside the latest dialog's window, "OK" unless another button text is given; a dialog
     * must already exist.
     */
    private fun tapDialog(text: String = "OK") = tap(ShadowDialog.getLatestDialog().window!!.decorView, text)

    /**
     * Used for views already found by id or position, where a tap by text would not reach them.
     */
    private fun click(view: View) { view.performClick(); Harness.settle(Harness.SETTLE) }

    /** The + (2) or − (0) of a food row in the menu. */
    private fun foodButton(name: String, index: Int) = views(root).filterIsInstance<FoodItemView>()
        .first { row -> views(row).any { (it as? TextView)?.text == name } }.let { views(it).filterIsInstance<CounterView>().first().getChildAt(index) }

    /** Chooses Kazakhstan / Karaganda / Центр on the start screen, as a user does, and opens the main screen on the menu. */
    private fun openMain() {
        main = AppFlow.openMain(AppFlow.chooseLocation("Центр"))
        // Waits until a request for `firm/branch` has reached the server, then settles once more
        // so its answer is applied.
        Harness.settle { server.requests().any { "firm/branch" in it } }
        Harness.settle(Harness.SETTLE)
    }

    /**
     * Joins the count and total labels, e.g. "Корзина: 2 шт." + " / " + "4500 ₸".
     */
    private fun basketLine() = main.findViewById<TextView>(R.id.menu_basket_count).text.toString() + " / " + main.findViewById<TextView>(R.id.menu_basket_total).text

    @Test
    fun menuLoadsAndCountersChangeTheBasket() {
        // The first load with the server stopped shows the error state; its retry loads the menu once the server answers.
        val start = AppFlow.chooseLocation("Центр")
        // The server is stopped before the main screen opens, so only the first menu load fails;
        // its port is kept for the restart.
        val port = stopServer()
        main = AppFlow.openMain(start)
        Harness.settle(Harness.SETTLE)
        assertTrue(main.findViewById<View>(R.id.menu_error).isShown)
        // The new server starts on the old port, so the address the app already uses answers the
        // retry.
        server = ReplacementServer().start(port)
        click(main.findViewById(R.id.menu_error_retry))
        assertTrue(main.findViewById<View>(R.id.menu_list).isShown)
        assertFalse("error state over a loaded menu", main.findViewById<View>(R.id.menu_error).isShown)
        tap(root, "Пицца")
        click(foodButton("Маргарита", 2))
        click(foodButton("Маргарита", 2))
        // 2 × 2500 less the automatic 10% first-order offer
        assertEquals("Корзина: 2 шт. / 4500 ₸", basketLine())
        // Index 0 is the minus: one pizza left, 2500 less 10 % = 2250.
        click(foodButton("Маргарита", 0))
        assertEquals("Корзина: 1 шт. / 2250 ₸", basketLine())
        assertEquals(listOf(11 to 1), basket.items.map { it.parameterId to it.count })
        // Back folds the opened category; the next back is no longer kept by the menu and leaves.
        main.onBackPressed()
        Harness.settle(Harness.SETTLE)
        // After the first back, no food row in the menu is shown.
        assertTrue(views(root).filterIsInstance<FoodItemView>().none { it.isShown })
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun modifiersValidateAndAdd() {
        openMain()
        tap(root, "Бургеры")
        click(foodButton("Чизбургер", 2))
        // Robolectric only records the activity the menu started for a result, so the modifiers
        // screen is built by hand from that intent.
        val screen = Robolectric.buildActivity(ModifiersActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().visible().get()
        val add = screen.findViewById<View>(R.id.modifierButton)
        // Adding without a sauce is refused with a dialog, and nothing reaches the basket.
        click(add)
        assertTrue(dialogText()!!.startsWith("В разделе «Соус» нужно выбрать не меньше"))
        assertTrue(basket.isEmpty)
        tapDialog()
        val count = views(screen.window.decorView).filterIsInstance<CounterView>().first()
        // At a count of 1 the minus is disabled; one plus makes the count 2 and enables it.
        assertFalse(count.getChildAt(0).isEnabled)
        click(count.getChildAt(2))
        assertTrue("minus above 1", count.getChildAt(0).isEnabled)
        tap(screen.window.decorView, "Барбекю")
        click(add)
        val line = basket.items.single()
        assertEquals(31 to 2, line.parameterId to line.count)
        // Among all the modifiers of the chosen parameter, only id 107 has a count above 0.
        assertEquals(listOf(107), line.chosenParameter.categoryModifiers!!.flatMap { it.modifiers!! }.filter { it.count > 0 }.map { it.id })
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    /**
     * Types the code and presses apply; `click` settles so the promo answer has been applied.
     */
    private fun applyPromo(code: String) {
        main.findViewById<EditText>(R.id.basket_promo_input).setText(code)
        click(main.findViewById(R.id.basket_promo_apply))
    }

    /** The amounts of the basket's total lines with these titles, in their order. */
    private fun basketTotals(vararg titles: Int) = titles.map { title ->
        views(root).filterIsInstance<TextView>().last { it.isShown && it.text == main.getString(title) }
            .let { ((it.parent as ViewGroup).getChildAt(1) as TextView).text.toString() }
    }

    @Test
    fun basketPromoCodeAndCheckoutGate() {
        openMain()
        tap(root, "Пицца")
        click(foodButton("Маргарита", 2))
        click(main.findViewById(R.id.menu_basket_button))
        applyPromo("NOPE")
        assertEquals(main.getString(R.string.error_special_offer_promo_not_found), dialogText())
        tapDialog()
        // Lower case is accepted as the code, but the basket's 2500 is below the offer's minimum,
        // so only offer 1 stays.
        applyPromo("pizza500") // 2500 is below the offer's 3000
        assertTrue(dialogText()!!.contains(3000.0.formatWithTemplate()))
        tapDialog()
        assertEquals(listOf(1), basket.specialOffers.map { it.id })
        click(main.findViewById(R.id.basket_go_to_personal_info))
        // The 750 is 3000 less the discounted 2250 of one pizza.
        val missing = main.getString(R.string.order_conditions_min_sum_delivery, 3000.0.formatWithTemplate(), 750.0.formatWithTemplate())
        assertEquals(missing, dialogText())
        // The gate keeps the personal info screen from opening.
        assertNull(shadowOf(main).nextStartedActivity)
        ShadowDialog.getLatestDialog().dismiss()

        click(views(root).filterIsInstance<CounterView>().first().getChildAt(2)) // 2 × 2500
        // The first-order 10 % now of 5000, and the delivery
        assertEquals(listOf("5000 ₸", "500 ₸", "500 ₸", "5000 ₸"), basketTotals(R.string.basket_total_items,
            R.string.basket_total_discount, R.string.basket_total_delivery, R.string.basket_total_payable))
        // With 5000 in the basket, the same code is now added.
        applyPromo("PIZZA500")
        assertEquals(main.getString(R.string.special_offer_promo_code_added), dialogText())
        assertTrue(server.requests().any { "check_promo_code_count&promo_code=PIZZA500" in it })
        // The basket's own 5000 brings in the automatic free-drink offer too.
        assertEquals(listOf(1, 3, 2), basket.specialOffers.map { it.id })
        tapDialog()
        // Discount 500 first order + 500 code = 1000; payable 5000 − 1000 + 500 delivery = 4500.
        assertEquals(listOf("1000 ₸", "4500 ₸"), basketTotals(R.string.basket_total_discount, R.string.basket_total_payable))
        click(main.findViewById(R.id.basket_go_to_personal_info))
        val form = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(PersonalInfoActivity::class.java.name, form.component!!.className)
        // The payable total is passed on to the form as its order price.
        assertEquals(4500.0, form.getDoubleExtra("EXTRA_ORDER_PRICE", 0.0), 0.001)
    }

    /** Margherita and cheesecake in the basket, checkout, the form filled with cash payment. */
    private fun fillOrderForm(): PersonalInfoActivity {
        openMain()
        tap(root, "Пицца")
        click(foodButton("Маргарита", 2))
        tap(root, "Пицца")
        tap(root, "Десерты")
        click(foodButton("Чизкейк", 2))
        click(main.findViewById(R.id.menu_basket_button))
        click(main.findViewById(R.id.basket_go_to_personal_info))
        // Built by hand from the intent the basket started for a result, as with the modifiers
        // screen.
        val info = Robolectric.buildActivity(PersonalInfoActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().visible().get()
        // Fields keyed by model name; `getValue` throws if the form lacks one of the names used
        // below.
        val fields = views(info.window.decorView).filterIsInstance<FieldView>().associateBy { it.field.modelName }
        mapOf(TextDataModelName.STREET to "Ерубаева", TextDataModelName.HOME to "10", TextDataModelName.SENDER_NAME to "Ерлан",
            TextDataModelName.SENDER_PHONE to "+7 701 765 43 21").forEach { (name, value) -> fields.getValue(name).setText(value) }
        // The pre-order sheet opens as a non-cancelable `BottomDialog`, so it is closed with
        // `dismissNow` before the payment sheet opens under the same tag.
        click(fields.getValue(TextDataModelName.PRE_ORDER_DELIVER_TO))
        assertFalse("pre-order sheet", (info.supportFragmentManager.findFragmentByTag("BottomDialog") as DialogFragment).isCancelable)
        (info.supportFragmentManager.findFragmentByTag("BottomDialog") as DialogFragment).dismissNow()
        click(fields.getValue(TextDataModelName.PAYMENT_TYPE))
        tap((info.supportFragmentManager.findFragmentByTag("BottomDialog") as DialogFragment).dialog!!.window!!.decorView, "Наличными курьеру")
        return info
    }

    @Test
    fun orderIsSentStoredAndClearsTheBasket() {
        val info = fillOrderForm()
        tap(info.window.decorView, info.getString(R.string.personal_info_submit))
        // Waits until the thanks dialog's title shows, which happens only after the order request
        // is answered.
        Harness.settle { dialogText(R.id.custom_dialog_title) == info.getString(R.string.thanks) }
        val order = server.orders().single()
        assertEquals(listOf("Маргарита 30 см", "Чизкейк 1 шт"), order.getAsJsonArray("items").map { it.asJsonObject["name"].asString })
        // 3700 − 10% first order + 500 delivery
        assertEquals(3830.0, order["total"].asDouble, 0.001)
        assertEquals(info.getString(R.string.thanks), dialogText(R.id.custom_dialog_title))
        assertEquals("Спасибо! Мы приняли заказ и скоро позвоним.", dialogText())
        tapDialog()
        // The basket is empty only after the thanks dialog has been confirmed.
        assertTrue(basket.isEmpty)
        assertTrue(info.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(info).resultCode)
    }

    @Test
    fun orderThatCannotBeSentIsOfferedAgainAndKeepsTheBasket() {
        val info = fillOrderForm()
        // The server stops after the form is filled, so only the order request fails.
        val port = stopServer()
        tap(info.window.decorView, info.getString(R.string.personal_info_submit))
        Harness.settle { dialogText() == info.getString(R.string.personal_info_order_resend) }
        assertEquals(info.getString(R.string.personal_info_order_resend), dialogText())
        // The failed send leaves both basket lines in place and the form open.
        assertEquals(2, basket.items.size)
        assertFalse(info.isFinishing)
        server = ReplacementServer().start(port)
        tapDialog(info.getString(R.string.general_repeat))
        Harness.settle { server.orders().isNotEmpty() }
        // The repeat sends the order once, and exactly one order reaches the server.
        assertEquals(1, server.orders().size)
    }
}
