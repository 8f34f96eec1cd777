/*
 * Runs the location journeys through the app's screens against the replacement server. Each test
 * starts from AppFlow.begin and stops whatever server is current afterwards. The tests cover the
 * first choice of location and a restart that skips the choice, a push message opening the app,
 * and a district the server dropped. They also cover offline retry with incomplete choices, and
 * changing district or city from the side menu. Server traffic is checked through the server's
 * request log, whose entries the tests match as text such as "GET kz
 * firm/application?action=settings".
 */
package app

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import androidx.core.os.bundleOf
import app.notification.PushMessagingService
import com.google.firebase.messaging.RemoteMessage
import android.view.View
import app.network.NetworkClient
import app.storage.AppConfig
import app.storage.AppSession
import app.storage.SettingsPrefs
import com.google.gson.JsonObject
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.main.activity.MainActivity
import kz.NorneNo.KaragandaRayan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.ReplacementServer

@RunWith(RobolectricTestRunner::class)
class LocationJobsTest {
    /**
     * Replaced by some tests with a server on another catalogue, so the After step stops the one
     * in use at the end.
     */
    private lateinit var server: ReplacementServer

    @Before fun start() { server = AppFlow.begin() }
    @After fun stop() = server.stop()

    /**
     * Consumes the recorded start, so a second call gives the next one or null; the tests use
     * peekNextStartedActivity where nothing may be consumed.
     */
    private fun Activity.started() = shadowOf(this).nextStartedActivity

    /** J1: country, city and district from the server, Next stores them and opens the menu; a restart skips the choice. */
    @Test
    fun choosingLocationOpensMainScreenAndRestartGoesStraightThere() {
        val main = AppFlow.chooseLocation()
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(MenuTypeItem.MENU, main.getSerializableExtra("EXTRA_MENU_ITEM"))
        assertEquals("Караганда", AppConfig.city!!.name)
        assertEquals(12, AppSession.districtId)
        assertEquals(80, AppConfig.minTime)
        assertTrue(server.requests().any { it.startsWith("GET kz firm/application?action=settings") })

        // With a location stored, the launcher starts the main screen at once and finishes itself.
        val again = AppFlow.launch()
        val next = again.started()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(MenuTypeItem.MENU, next.getSerializableExtra("EXTRA_MENU_ITEM"))
        assertTrue(again.isFinishing)
    }

    /** J14: a push message is shown as a notification on its channel, which opens the app on the message's item, or on the menu. */
    @Test
    fun pushMessageOpensAppOnItsMenuItem() {
        AppFlow.chooseLocation()
        val app = RuntimeEnvironment.getApplication()
        val manager = app.getSystemService(NotificationManager::class.java)
        val notifications = shadowOf(manager)
        val service = Robolectric.setupService(PushMessagingService::class.java)
        /** Hands the service the message, opens its notification and returns the main screen's start. */
        fun open(vararg data: Pair<String, String>): Intent {
            // Clearing first leaves only this message's notification, which single() requires: it
            // throws on none or on more than one.
            manager.cancelAll()
            service.onMessageReceived(RemoteMessage(bundleOf(*data)))
            notifications.allNotifications.single().contentIntent.send()
            AppFlow.idle()
            // The notification opens the launcher screen, and that screen starts the main screen,
            // whose intent open returns.
            val launcher = shadowOf(app).nextStartedActivity
            assertEquals(LocationActivity::class.java.name, launcher.component!!.className)
            return AppFlow.launch(launcher).started()
        }

        val sales = open("title" to "Неделя пиццы", "text" to "Вторая пицца за полцены", "menu_item" to "SALE", "push_type" to "notification")
        val shown = notifications.allNotifications.single()
        assertEquals("Неделя пиццы", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Вторая пицца за полцены", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(shown.channelId, (notifications.notificationChannels.single() as NotificationChannel).id)
        assertEquals(app.getString(R.string.title_sales), AppFlow.openMain(sales).supportActionBar!!.title)
        // A message without menu_item lands on the menu.
        assertEquals(MenuTypeItem.MENU, open("title" to "Привет").getSerializableExtra("EXTRA_MENU_ITEM"))
    }

    /** A5/A6: a saved district the server dropped raises the old-locations flag; the next screen tells, restarts once, clears it. */
    @Test
    fun droppedDistrictRestartsToLocationChoiceOnce() {
        val mainIntent = AppFlow.chooseLocation()
        server.stop()
        val catalogue = ReplacementServer.defaultCatalogue()
        val karaganda = catalogue.getAsJsonArray("countries")[0].asJsonObject.getAsJsonArray("cities")[0].asJsonObject
        // Drops district 12, the one chooseLocation stored, so the saved choice no longer exists
        // on the server.
        karaganda.getAsJsonArray("districts").removeAll { (it as JsonObject).get("id").asInt == 12 }
        // The kept answer is newer than a server started in the same second, which would answer "not modified".
        Thread.sleep(1_100)
        // The same steps as Harness.startServer, done by hand because this server needs the
        // altered catalogue.
        server = ReplacementServer(catalogue).start()
        SettingsPrefs.serverUrl = server.serverUrlSetting()
        NetworkClient.clearCache()

        AppFlow.launch()
        // The flag is raised after the launch's load answers, so the test waits for it rather than
        // reading it at once.
        assertTrue(Harness.settle { SettingsPrefs.hasOldLocations })

        val main = AppFlow.openMain(mainIntent)
        assertEquals(main.getString(R.string.error_old_locations), ShadowToast.getTextOfLatestToast())
        assertTrue(main.isFinishing)
        assertEquals(LocationActivity::class.java.name, main.started().component!!.className)
        // The flag is already cleared, so opening the main screen again would not restart a second
        // time.
        assertFalse(SettingsPrefs.hasOldLocations)
    }

    /** Offline the location screen offers a retry; a choice left incomplete is asked for, not stored. */
    @Test
    fun locationScreenRetriesAndAsksForMissingLevels() {
        // With the server stopped before the launch, the first load fails and the error view is
        // expected.
        server.stop()
        val screen = AppFlow.launch()
        assertTrue(Harness.settle { screen.findViewById<View>(R.id.location_error).isShown })
        server = Harness.startServer()
        screen.findViewById<View>(R.id.location_retry).performClick()
        assertTrue(Harness.settle { screen.findViewById<View>(R.id.location_content).isShown })

        // Choosing a city before a country opens a dialog asking for the country.
        screen.findViewById<View>(R.id.location_city).performClick()
        AppFlow.idle()
        assertTrue(Harness.tree(AppFlow.dialogRoot()).contains(screen.getString(R.string.locations_choose_country)))
        AppFlow.pick(screen, R.id.location_country, "Казахстан")
        AppFlow.pick(screen, R.id.location_city, "Караганда")
        screen.findViewById<View>(R.id.location_next).performClick()
        AppFlow.idle()
        assertTrue(Harness.tree(AppFlow.dialogRoot()).contains(screen.getString(R.string.locations_choose_district)))
        // A districtId of 0 means nothing was stored; peek checks that no screen started without
        // consuming the record.
        assertEquals(0, AppSession.districtId)
        assertNull(shadowOf(screen).peekNextStartedActivity())
    }

    /** From the side menu: a new district goes back to the menu without loading settings; a new city loads them again. */
    @Test
    fun changingDistrictOrCityFromSideMenu() {
        val main = AppFlow.openMain(AppFlow.chooseLocation())
        AppFlow.openItem(main, "Юго-Восток")
        val change = main.started()
        // Counts the settings requests in the log, so each change is measured against the number
        // before it.
        fun settings() = server.requests().count { it.contains("action=settings") }
        val before = settings()

        var screen = AppFlow.launch(change)
        Harness.settle { screen.findViewById<View>(R.id.location_content).isShown }
        AppFlow.pick(screen, R.id.location_district, "Центр")
        screen.findViewById<View>(R.id.location_next).performClick()
        AppFlow.idle()
        assertEquals(MenuTypeItem.MENU, screen.started().getSerializableExtra("EXTRA_MENU_ITEM"))
        assertEquals(11, AppSession.districtId)
        // A district in the same city goes back to the menu with no new settings request.
        assertEquals(before, settings())

        screen = AppFlow.launch(change)
        Harness.settle { screen.findViewById<View>(R.id.location_content).isShown }
        AppFlow.pick(screen, R.id.location_city, "Темиртау")
        screen.findViewById<View>(R.id.location_next).performClick()
        // A new city waits for its settings to load before the menu starts, so the test waits for
        // the start instead of just idling.
        assertTrue(Harness.settle { shadowOf(screen).peekNextStartedActivity() != null })
        assertEquals(MenuTypeItem.MENU, screen.started().getSerializableExtra("EXTRA_MENU_ITEM"))
        assertEquals(21, AppSession.districtId)
        // Exactly one more settings request for the new city.
        assertEquals(before + 1, settings())
    }
}
