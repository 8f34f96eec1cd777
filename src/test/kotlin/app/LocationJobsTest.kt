package app

import android.app.Activity
import app.network.NetworkClient
import app.storage.AppConfig
import app.storage.AppSession
import app.storage.SettingsPrefs
import com.google.gson.JsonObject
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.push.PushType
import com.norneno.domain.receiver.NotificationStateChangeReceiver
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.main.activity.MainActivity
import app.feature.about.AboutFragment
import kz.NorneNo.KaragandaRayan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.ReplacementServer

@RunWith(RobolectricTestRunner::class)
class LocationJobsTest {
    private lateinit var server: ReplacementServer

    @Before fun start() { server = AppFlow.begin() }
    @After fun stop() = server.stop()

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

        val again = AppFlow.launch()
        val next = again.started()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(MenuTypeItem.MENU, next.getSerializableExtra("EXTRA_MENU_ITEM"))
        assertTrue(again.isFinishing)
    }

    /** J14: the notification's open intent reaches the receiver, which starts the app on the notification's item. */
    @Test
    fun notificationOpensAppOnItsMenuItem() {
        AppFlow.chooseLocation()
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(NotificationStateChangeReceiver.createOpenIntent(app, MenuTypeItem.ABOUT, PushType.values().first()))
        AppFlow.idle()
        val launcher = shadowOf(app).nextStartedActivity
        assertEquals(LocationActivity::class.java.name, launcher.component!!.className)

        val main = AppFlow.launch(launcher).started()
        assertEquals(MenuTypeItem.ABOUT, main.getSerializableExtra("EXTRA_MENU_ITEM"))
        val shown = AppFlow.openMain(main).supportFragmentManager.findFragmentById(R.id.frame_layout)
        assertTrue(shown is AboutFragment)
    }

    /** A5/A6: a saved district the server dropped raises the old-locations flag; the next screen tells, restarts once, clears it. */
    @Test
    fun droppedDistrictRestartsToLocationChoiceOnce() {
        val mainIntent = AppFlow.chooseLocation()
        server.stop()
        val catalogue = ReplacementServer.defaultCatalogue()
        val karaganda = catalogue.getAsJsonArray("countries")[0].asJsonObject.getAsJsonArray("cities")[0].asJsonObject
        karaganda.getAsJsonArray("districts").removeAll { (it as JsonObject).get("id").asInt == 12 }
        // The kept answer is newer than a server started in the same second, which would answer "not modified".
        Thread.sleep(1_100)
        server = ReplacementServer(catalogue).start()
        SettingsPrefs.serverUrl = server.serverUrlSetting()
        NetworkClient.clearCache()

        AppFlow.launch()
        assertTrue(Harness.settle { SettingsPrefs.hasOldLocations })

        val main = AppFlow.openMain(mainIntent)
        assertEquals(main.getString(R.string.error_old_locations), ShadowToast.getTextOfLatestToast())
        assertTrue(main.isFinishing)
        assertEquals(LocationActivity::class.java.name, main.started().component!!.className)
        assertFalse(SettingsPrefs.hasOldLocations)
    }
}
