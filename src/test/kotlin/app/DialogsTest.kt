/*
 * Tests of the app's dialog helpers on a running activity: plain dialogs with buttons, the dialog
 * shown only once per text, and the bottom sheet. Each case shows a dialog, takes the newest one
 * from ShadowDialog, reads its texts and presses its buttons through ViewFinder, and uses back()
 * to check whether the dialog can be cancelled. The host activity is HistoryOrderDetailsActivity
 * opened with a minimal order, used as a BaseActivity.
 */
package app

import android.app.Dialog
import android.content.Intent
import android.widget.TextView
import app.ViewFinder.idle
import app.ViewFinder.press
import app.ViewFinder.texts
import app.ui.base.BaseActivity
import app.ui.dialog.addCancelButton
import app.ui.dialog.addOkButton
import app.ui.helpers.showActivityDialogWithOptions
import app.ui.helpers.showDialog
import app.ui.helpers.showDialogOnce
import app.ui.helpers.showTextDialog
import com.norneno.presentation.feature.history.activity.HistoryOrderDetailsActivity
import kz.NorneNo.KaragandaRayan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** J16: the app's dialogs show their texts and buttons, run the buttons' actions and keep their cancelable flag. */
@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    /**
     * Runs before each test, so every test starts from Harness.reset.
     */
    @org.junit.Before fun clean() = Harness.reset()


    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Platform strings, so the expected button texts follow the resources of the running
     * configuration.
     */
    private val ok get() = app.getString(android.R.string.ok)
    private val cancel get() = app.getString(android.R.string.cancel)

    @Test
    fun dialogShowsTextsAndButtonsAndRunsTheirActions() {
        val activity = host()
        val pressed = mutableListOf<String>()
        // Not cancelable: back must leave it open; the cancel button is added with dismiss =
        // false, so it runs its action and keeps the dialog showing.
        showDialog(activity, "Заголовок", "Сообщение", cancelable = false) {
            it.addOkButton { pressed += "ok" }
            it.addCancelButton(dismiss = false) { pressed += "cancel" }
        }
        val dialog = ShadowDialog.getLatestDialog()
        val shown = texts(dialog)
        assertTrue(shown, listOf("Заголовок", "Сообщение", ok, cancel).all { shown.contains(it) })
        back(dialog)
        assertTrue(dialog.isShowing)
        press(dialog, cancel)
        assertTrue(dialog.isShowing)
        press(dialog, ok)
        assertFalse(dialog.isShowing)
        // Cancel is recorded first, and OK both records and dismisses.
        assertEquals(listOf("cancel", "ok"), pressed)

        // A message alone gets the platform's alert title; a cancelable dialog goes with back.
        activity.showTextDialog("Только текст")
        val plain = ShadowDialog.getLatestDialog()
        // A message without a title gets the platform's alert title.
        assertTrue(texts(plain).contains(app.getString(android.R.string.dialog_alert_title)))
        back(plain)
        assertFalse(plain.isShowing)
    }

    @Test
    fun dialogShownOnceIsNotRepeatedWhileOpen() {
        val activity = host()
        showDialogOnce(activity, R.string.error_find_client)
        val first = ShadowDialog.getLatestDialog()
        // A second call with the same text while the first is open shows no new dialog, so the
        // latest stays the same.
        showDialogOnce(activity, R.string.error_find_client)
        assertSame(first, ShadowDialog.getLatestDialog())
        first.dismiss()
        // Idle drains the main looper after dismiss, before the same text is shown again.
        idle()
        showDialogOnce(activity, R.string.error_find_client)
        assertNotSame(first, ShadowDialog.getLatestDialog())
        ShadowDialog.getLatestDialog().dismiss()
        idle()
        // An activity destroyed with the dialog open (a rotation) keeps no key: the new one shows it again.
        val rotated = hostController()
        showDialogOnce(rotated.get(), R.string.error_find_client)
        val lost = ShadowDialog.getLatestDialog()
        // The host is destroyed with the dialog still open; a fresh host must then show a new
        // dialog for the same text.
        rotated.pause().stop().destroy()
        idle()
        showDialogOnce(host(), R.string.error_find_client)
        assertNotSame(lost, ShadowDialog.getLatestDialog())
    }

    @Test
    fun bottomSheetKeepsItsCancelableFlagAndHideRunsOnHide() {
        val activity = host()
        var hidden = 0
        // A10: cancelable = false was not passed on to the sheet.
        val sheet = activity.showActivityDialogWithOptions(TextView(activity).apply { text = "Календарь" }, cancelable = false) { hidden++ }
        sheet.show(activity.supportFragmentManager, "BottomDialog")
        // Idle lets the fragment transaction run so the sheet's dialog exists.
        idle()
        val dialog = sheet.dialog!!
        assertTrue(texts(dialog), texts(dialog).contains("Календарь"))
        back(dialog)
        assertTrue(dialog.isShowing)
        // Hide runs the hide action exactly once and removes the sheet from the fragment manager.
        press(dialog, app.getString(R.string.general_hide))
        assertEquals(1, hidden)
        assertFalse(sheet.isAdded)

        // Built with the default cancelable flag, so back alone removes this sheet.
        val other = activity.showActivityDialogWithOptions(TextView(activity), message = "Закрыть")
        other.show(activity.supportFragmentManager, "BottomDialog")
        idle()
        back(other.dialog!!)
        assertFalse(other.isAdded)
    }

    /**
     * The return type requires HistoryOrderDetailsActivity to be a BaseActivity, which the dialog
     * helpers take.
     */
    private fun host(): BaseActivity = hostController().get()

    private fun hostController(): ActivityController<HistoryOrderDetailsActivity> {
        val intent = Intent(app, HistoryOrderDetailsActivity::class.java).putExtra("EXTRA_ORDER", """{"id":"1"}""")
        return Robolectric.buildActivity(HistoryOrderDetailsActivity::class.java, intent).setup().visible().also { idle() }
    }

    /**
     * Dialog.onBackPressed is deprecated; it is still called to act as the back key on the dialog,
     * and the looper is idled so the result can be checked at once.
     */
    @Suppress("DEPRECATION")
    private fun back(dialog: Dialog) {
        dialog.onBackPressed()
        idle()
    }
}
