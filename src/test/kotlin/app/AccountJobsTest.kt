/*
 * Robolectric tests of the bonuses screen, the order details screen and the dialogs ErrorHandler
 * shows for server errors. The stored phone in UserPrefs picks the client the Harness server
 * answers for, and Harness.settle waits for each expected state before it is asserted. The tests
 * that start the server stop it at their end. host() opens HistoryOrderDetailsActivity with an
 * order JSON and serves both as the details screen under test and as a plain activity for
 * ErrorHandler.
 */
package app

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.ViewFinder.idle
import app.ViewFinder.press
import app.ViewFinder.texts
import app.ViewFinder.views
import app.storage.UserPrefs
import com.norneno.domain.error.ErrorHandler
import com.norneno.domain.offers.OrderStatusHelper
import com.norneno.domain.request.ServerErrors
import com.norneno.presentation.feature.bonus.activity.BonusesActivity
import com.norneno.presentation.feature.history.activity.HistoryOrderDetailsActivity
import kz.NorneNo.KaragandaRayan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J11 bonuses, J12 order details, J15 errors shown as their dialogs. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * Runs before each test, so no test depends on state left by another.
     */
    @org.junit.Before fun clean() = Harness.reset()


    /**
     * A getter, so every use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun bonusesOfTheStoredPhoneShowBalanceAndMovements() {
        val server = Harness.startServer()
        // The assertions below expect the server to answer this phone with a balance of 1500 and a
        // welcome-bonus movement of +1500.
        UserPrefs.setPhone("77011234567")
        val activity = Robolectric.buildActivity(BonusesActivity::class.java).setup().visible().get()
        val balance = activity.findViewById<TextView>(R.id.bonuses_balance)
        assertTrue(Harness.settle { balance.text.toString() == "Баланс: 1500" })
        // An extra settle before the whole view tree is read, since the balance text can match
        // before the movements list is filled.
        Harness.settle(Harness.SETTLE)
        val shown = Harness.tree(activity.window.decorView).toString()
        assertTrue(shown, shown.contains("Приветственные бонусы") && shown.contains("+1500"))
        // A tapped movement asks for its details by its type (earned) and number.
        AppFlow.click(activity.window.decorView, "01.03.2024 12:00\nПриветственные бонусы")
        assertTrue(Harness.settle { ShadowDialog.getLatestDialog()?.isShowing == true })
        // The details request has to carry limit=1 and the tapped movement's id, here b501-1.
        assertTrue(server.requests().any { "limit=1&last_receive_id=b501-1" in it })
        val details = texts(ShadowDialog.getLatestDialog())
        assertTrue(details, details.contains("+1500") && details.contains("Приветственные бонусы"))
        server.stop()
    }

    @Test
    fun bonusesWithoutConnectionShowTheirErrorAndRetryLoads() {
        // The server is started and stopped at once, so the screen's first load finds no server.
        Harness.startServer().stop()
        UserPrefs.setPhone("77011234567")
        val activity = Robolectric.buildActivity(BonusesActivity::class.java).setup().visible().get()
        assertTrue(Harness.settle { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.error_loading_bonuses)))
        val error = activity.findViewById<View>(R.id.bonuses_error)
        // The failure shows both as a dialog and as the inline error view.
        assertTrue(error.isShown)
        val server = Harness.startServer()
        activity.findViewById<View>(R.id.bonuses_retry).performClick()
        // With the server up again, retry loads the balance and the inline error view is hidden.
        assertTrue(Harness.settle { activity.findViewById<TextView>(R.id.bonuses_balance).text.toString() == "Баланс: 1500" })
        assertFalse(error.isShown)
        server.stop()
    }

    @Test
    fun unknownClientGetsItsDialogThatOnlyOkCloses() {
        val server = Harness.startServer()
        // A phone the server does not know, answered with "Клиент не найден".
        UserPrefs.setPhone("77000000000")
        val activity = Robolectric.buildActivity(BonusesActivity::class.java).setup().visible().get()
        assertTrue(Harness.settle { ShadowDialog.getLatestDialog()?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog).contains("Клиент не найден"))
        // Back must not close this dialog; only OK does, and OK also finishes the activity.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        press(dialog, app.getString(android.R.string.ok))
        assertFalse(dialog.isShowing)
        assertTrue(activity.isFinishing)
        server.stop()
    }

    @Test
    fun blockedDeviceDialogIsNotCancelable() {
        // Without a phone only "close" is offered (A7: this one was cancelable).
        var activity = host()
        // Here error is a plain string with no block_time or phone, so the message shows -1 hours
        // and the only button is close, which finishes the activity.
        ErrorHandler(activity).handleError(ServerErrors.fromErrorBody("""{"error":"blocked","error_code":"device_blocked"}"""))
        var dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog).contains("Ваш аккаунт заблокирован на -1 ч."))
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        press(dialog, "Закрыть")
        assertTrue(activity.isFinishing)

        // With hours and a phone the call button dials and keeps the dialog open.
        activity = host()
        // With block_time "3" and a phone, the text shows 3 hours and a call button is offered.
        ErrorHandler(activity).handleError(ServerErrors.fromErrorBody(
            """{"error":{"error_code":"device_blocked","block_time":"3","phone":"77010000000"}}"""))
        dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog).contains("Ваш аккаунт заблокирован на 3 ч."))
        dialog.onBackPressed()
        press(dialog, "Позвонить")
        // The call button starts an activity whose data is the tel: URI of the given phone, while
        // the dialog stays open and the activity keeps running.
        assertEquals(Uri.parse("tel:77010000000"), shadowOf(activity).nextStartedActivity.data)
        assertTrue(dialog.isShowing)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun serverMessagesAreShownAndAnUnreadableAnswerGetsTheConnectionText() {
        val activity = host()
        ErrorHandler(activity).handleError(ServerErrors.fromErrorBody("""{"success":false,"error":"Сервер занят"}"""))
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Сервер занят"))
        // A body that is not JSON falls back to the no-internet text.
        ErrorHandler(activity).handleError(ServerErrors.fromErrorBody("<html>502</html>"))
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.error_no_internet)))
    }

    @Test
    fun orderDetailsShowItemsTotalsAndStatus() {
        // One position of 2 × 1500 must show 3000; discount 300 and bonuses_withdraw 200 get their
        // rows, no accrual row appears, and the total 2500 is shown as given.
        val order = """{"id":"1001","number":"1001","time":"2024-03-01 12:30:00","status":"canceled","district":"Центр",
            "items":[{"name":"Пицца Маргарита","count":2,"cost":1500}],"discount":300,"bonuses_withdraw":200,"total":2500}"""
        val activity = host(order)
        val shown = Harness.tree(activity.window.decorView).toString()
        for (text in listOf("01.03.2024 12:30", "Центр", "Пицца Маргарита × 2", "3000", "300", "200", "Итого", "2500"))
            // The lookarounds reject a match that has a digit or dot directly before or after it,
            // so "300" is not found inside "3000" and "2500" not inside "12500".
            assertTrue("$text in\n$shown", Regex("(?<![\\d.])" + Regex.escape(text) + "(?![\\d.])").containsMatchIn(shown))
        // single() also checks that exactly one TextView carries the status text.
        val status = views(activity.window.decorView).filterIsInstance<TextView>().single { it.text == "Отменён" }
        assertEquals(ContextCompat.getColor(activity, R.color.pinkish_red), status.currentTextColor)
    }

    @Test
    fun statusesGetTheirTextAndColour() {
        val notProcessed = app.getString(R.string.order_status_not)
        // Each triple is a status, its expected text and colour: known statuses get their own, an
        // unknown one gets the not-processed text but the green colour, and an empty status gets
        // empty text in grey.
        for ((status, text, colour) in listOf(Triple("done", "Выполнен", R.color.pea_green),
            Triple("not_processed", notProcessed, R.color.grey_silver), Triple("something_new", notProcessed, R.color.pea_green),
            Triple("", "", R.color.grey_silver))) {
            assertEquals(status, text, OrderStatusHelper.statusText(status))
            assertEquals(status, ContextCompat.getColor(app, colour), OrderStatusHelper.statusColor(app, status))
        }
    }

    /** The order details screen, started as its start() does. */
    private fun host(order: String = """{"id":"1"}"""): HistoryOrderDetailsActivity {
        // The order JSON goes under "EXTRA_ORDER"; the default {"id":"1"} is a minimal order that
        // parses, so the screen stays open.
        val intent = Intent(app, HistoryOrderDetailsActivity::class.java).putExtra("EXTRA_ORDER", order)
        val activity = Robolectric.buildActivity(HistoryOrderDetailsActivity::class.java, intent).setup().visible().get()
        idle()
        return activity
    }
}
