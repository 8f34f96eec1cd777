/*
 * Tests the vacancy application screen: each press of its submit button with a field missing must
 * show a dialog with that field's own error, in a fixed order of photo, name, phone, birthday,
 * gender and education. The test fills the fields one by one in that order, checking the next
 * refusal each time, then submits and checks the JSON the replacement server received and the
 * screen's result. The photo comes from a gallery pick, answered with a local file through
 * Robolectric's result delivery.
 */
package app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import app.ViewFinder.press
import app.ViewFinder.texts
import app.ViewFinder.views
import app.storage.UserPrefs
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.FieldView
import com.norneno.presentation.feature.vacancies.activity.NewCandidateActivity
import java.io.File
import kz.NorneNo.KaragandaRayan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J13: the vacancy form refuses what is missing, then sends the application with its photo. */
@RunWith(RobolectricTestRunner::class)
class VacancyFormTest {
    /**
     * Resets the harness before each test, so stored values from another test do not reach this
     * form.
     */
    @org.junit.Before fun clean() = Harness.reset()


    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun missingFieldsAreRefusedThenTheFilledFormIsSent() {
        val server = Harness.startServer()
        UserPrefs.setPhone("")
        // The candidate id "1" passed here comes back as the sent `vacancy_id`.
        val intent = Intent(app, NewCandidateActivity::class.java).putExtra("KEY_CANDIDATE_ID", "1")
        val activity = Robolectric.buildActivity(NewCandidateActivity::class.java, intent).setup().visible().get()
        // `single` throws if the form shows no field of that model name, or more than one.
        fun field(name: TextDataModelName) = views(activity.window.decorView).filterIsInstance<FieldView>().single { it.field.modelName == name }
        // Presses submit, requires the latest dialog to be showing with the given error, and puts
        // all the dialog's texts in the failure message; the dialog is dismissed before the next
        // step.
        fun refusedWith(message: Int) {
            activity.findViewById<View>(R.id.newCandidateButton).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(texts(dialog), dialog.isShowing && texts(dialog).contains(app.getString(message)))
            dialog.dismiss()
        }

        refusedWith(R.string.new_candidate_error_avatar)
        // 64 bytes are written, so the sent `photo_size` must be 64 and `photo_name` "photo.jpg".
        val photo = File(app.cacheDir, "photo.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // Storage permissions are granted before the avatar is pressed, so the screen goes on to
        // offer its image source choice.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.findViewById<View>(R.id.newCandidateAvatar).performClick()
        press(ShadowDialog.getLatestDialog(), app.getString(R.string.feedback_load_image_gallery))
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The pick is answered with the local file's URI, as a gallery would answer it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        refusedWith(R.string.new_candidate_error_name)
        views(field(TextDataModelName.CANDIDATE_NAME)).filterIsInstance<EditText>().single().setText("Анна Ким")
        refusedWith(R.string.new_candidate_error_phone)
        views(field(TextDataModelName.CANDIDATE_PHONE)).filterIsInstance<EditText>().single().setText("+7 701 555 44 33")
        refusedWith(R.string.auth_error_birthday)
        // The birthday picker is accepted with its preset date, so only the sent date's yyyy-MM-dd
        // format is checked.
        field(TextDataModelName.CANDIDATE_BIRTHDAY).performClick()
        press(ShadowDialog.getLatestDialog(), app.getString(android.R.string.ok))
        refusedWith(R.string.auth_error_empty_gender)
        // Selection 2 is sent as "female", and selection 3 of education as "higher".
        views(field(TextDataModelName.CANDIDATE_GENDER)).filterIsInstance<Spinner>().single().setSelection(2)
        refusedWith(R.string.new_candidate_error_education)
        views(field(TextDataModelName.CANDIDATE_EDUCATION)).filterIsInstance<Spinner>().single().setSelection(3)
        Harness.settle(Harness.SETTLE)
        // Telegram is ticked, so `messenger_telegram` is sent as "1" and `messenger_viber` as "0".
        activity.findViewById<View>(R.id.newCandidateTelegram).performClick()

        activity.findViewById<View>(R.id.newCandidateButton).performClick()
        // Settles until the server holds a candidate and a dialog is showing; on failure the
        // assertion lists the requests received.
        assertTrue(server.requests().toString(), Harness.settle { server.candidates().isNotEmpty() && ShadowDialog.getLatestDialog()?.isShowing == true })
        val sent = server.candidates().single()
        assertEquals("1", sent["vacancy_id"].asString)
        assertEquals("Анна Ким", sent["name"].asString)
        assertEquals("+7 701 555 44 33", sent["phone"].asString)
        assertTrue(sent["date_of_birth"].asString.matches(Regex("\\d{4}-\\d{2}-\\d{2}")))
        assertEquals("female" to "higher", sent["gender"].asString to sent["education"].asString)
        assertEquals("1" to "0", sent["messenger_telegram"].asString to sent["messenger_viber"].asString)
        assertEquals("photo.jpg" to 64, sent["photo_name"].asString to sent["photo_size"].asInt)
        val done = ShadowDialog.getLatestDialog()
        assertTrue(texts(done).contains(app.getString(R.string.new_candidate_send)))
        // Confirming the sent dialog finishes the screen with `RESULT_OK`.
        press(done, app.getString(android.R.string.ok))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
        server.stop()
    }
}
