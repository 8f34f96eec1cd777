/*
 * Walks the main screen's jobs against the replacement server: side-menu routing, the dark theme,
 * developer settings, the sales list after an offline start, and the about screen's retry. shown
 * reads the fragment currently placed in the frame_layout container that the side menu swaps. find
 * looks inside that fragment's view, and edits collects the EditTexts of a subtree in depth-first
 * order. Offline cases stop the server before the screen loads, then start a new one and trigger a
 * reload.
 */
package app

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.basket.BasketFragment
import app.developer.settings.DeveloperSettingsFragment
import app.feature.about.AboutFragment
import app.menu.fragment.MenuFragment
import app.sales.fragment.SalesFragment
import app.settings.theme.SettingsThemeFragment
import app.storage.AppConfig
import app.storage.ThemeSource
import app.ui.helpers.getThemeString
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.main.activity.MainActivity
import kz.NorneNo.KaragandaRayan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.ReplacementServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenJobsTest {
    private lateinit var server: ReplacementServer

    @Before fun start() { server = AppFlow.begin() }
    @After fun stop() = server.stop()

    /**
     * Null when nothing has been placed in the frame yet.
     */
    private fun MainActivity.shown(): Fragment? = supportFragmentManager.findFragmentById(R.id.frame_layout)

    /**
     * requireView throws if the fragment has no view yet; the cast to T is unchecked and fails
     * only where the view is used as T.
     */
    private fun <T : View> Fragment.find(id: Int): T = requireView().findViewById(id)

    /** J2: each side menu row shows its screen in the frame; the district row opens the location choice. */
    @Test
    fun sideMenuRoutes() {
        val main = AppFlow.openMain(AppFlow.chooseLocation())
        assertTrue(main.shown() is MenuFragment)
        // Each pair is a row title and the fragment class its click must place in the frame; the
        // toolbar title must equal the row title.
        val routes = listOf(
            R.string.title_sales to SalesFragment::class.java,
            R.string.title_basket to BasketFragment::class.java,
            R.string.title_about to AboutFragment::class.java,
            R.string.side_menu_settings_title to SettingsThemeFragment::class.java,
            R.string.side_menu_debug_settings_title to DeveloperSettingsFragment::class.java)
        for ((title, screen) in routes) {
            AppFlow.openItem(main, main.getString(title))
            assertEquals(screen, main.shown()!!.javaClass)
            assertEquals(main.getString(title), main.supportActionBar!!.title)
        }
        // The district row is labelled with the district's name and leaves the frame alone,
        // starting the location screen instead.
        AppFlow.openItem(main, "Юго-Восток")
        assertEquals(LocationActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /** J9: choosing the dark theme stores it and the rebuilt screen wears it. */
    @Test
    fun darkThemeIsStoredAndApplied() {
        // The controller is kept because the theme change rebuilds the activity, and
        // controller.get() then returns the new instance.
        val controller = Robolectric.buildActivity(MainActivity::class.java, AppFlow.chooseLocation()).setup().visible()
        val main = controller.get()
        assertEquals(main.getString(R.string.theme_light), main.getThemeString(R.attr.themeName))
        AppFlow.openItem(main, main.getString(R.string.side_menu_settings_title))
        (main.shown()!!.requireView() as ViewGroup).getChildAt(0).performClick()
        AppFlow.idle()
        AppFlow.click(AppFlow.dialogRoot(), main.getString(R.string.theme_dark))
        assertEquals(R.style.DarkTheme, ThemeSource.getThemeResId())
        val rebuilt = controller.get()
        assertTrue(rebuilt !== main)
        assertEquals(main.getString(R.string.theme_dark), rebuilt.getThemeString(R.attr.themeName))
        assertTrue(rebuilt.shown() is SettingsThemeFragment)
    }

    /** J10: a zone and point id typed in the developer settings are stored and the settings come from that zone. */
    @Test
    fun developerSettingsSaveZoneAndPointId() {
        val main = AppFlow.openMain(AppFlow.chooseLocation())
        AppFlow.openItem(main, main.getString(R.string.side_menu_debug_settings_title))
        val screen = main.shown()!!
        // In depth-first order, the first EditText is the zone and the second the point id.
        val (zone, point) = screen.find<View>(R.id.developerContainer).edits()
        // "12a" is not a number, so the point id stays 0 and the zone keeps its default kz.
        point.setText("12a")
        screen.find<View>(R.id.developerChangeSettings).performClick()
        assertEquals(0, AppConfig.getPointId())
        assertEquals("kz", AppConfig.getZone())

        // Typed as "RU", the zone is stored lowercased as "ru", which the settings request for
        // that zone then carries.
        zone.setText("RU")
        point.setText("42")
        screen.find<View>(R.id.developerChangeSettings).performClick()
        assertEquals("ru", AppConfig.getZone())
        assertEquals(42, AppConfig.getPointId())
        // The dialog appears only after the settings from the new zone have loaded, so the test
        // waits for it.
        assertTrue(Harness.settle { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertTrue(server.requests().any { it.startsWith("GET ru firm/application?action=settings") })
        assertTrue(Harness.tree(AppFlow.dialogRoot()).contains("Перезапустить"))
    }

    /** J7 and A13: offline the sales screen shows its empty picture; back online the server's informing offer is listed again. */
    @Test
    fun salesListComesBackAfterEmptyPicture() {
        val intent = AppFlow.chooseLocation()
        server.stop()
        // The activity is built after the server stops, so the sales load fails and the empty
        // picture shows.
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup().visible()
        val main = controller.get()
        AppFlow.openItem(main, main.getString(R.string.title_sales))
        val sales = main.shown()!!
        val list = sales.find<RecyclerView>(R.id.sales_recyclerView)
        val empty = sales.find<View>(R.id.empty_view_sales)
        assertTrue(Harness.settle { empty.isShown })
        assertFalse(list.isShown)

        server = Harness.startServer()
        // Cycling the lifecycle makes the screen load again on resume, now against the new server.
        controller.pause().stop().start().resume()
        assertTrue(Harness.settle { list.isShown && list.adapter!!.itemCount == 1 })
        assertFalse(empty.isShown)
        // Idled once more so the list rows are bound before their text is read.
        AppFlow.idle()
        assertTrue(Harness.tree(list).contains("Бесплатная доставка от 10000 ₸"))
    }

    /** J8: offline the about screen offers a retry; the retry shows the chain's data for the district. */
    @Test
    fun aboutShowsChainDataAfterRetry() {
        val intent = AppFlow.chooseLocation()
        server.stop()
        val main = AppFlow.openMain(intent)
        AppFlow.openItem(main, main.getString(R.string.title_about))
        val about = main.shown()!!
        val name = about.find<TextView>(R.id.about_name)
        assertTrue(Harness.settle { about.find<View>(R.id.about_error).isShown })

        server = Harness.startServer()
        // The retry reloads against the server started just before it; the name field becomes
        // shown when the data arrives.
        about.find<View>(R.id.about_retry).performClick()
        assertTrue(Harness.settle { name.isShown })
        assertEquals("Rayan", name.text.toString())
        assertTrue(about.find<TextView>(R.id.about_description).text.startsWith("Пицца"))
        assertEquals("+77212505051", about.find<TextView>(R.id.about_phone).text.toString())
        assertFalse(about.find<View>(R.id.about_error).isShown)
        // Advancing the looper clock by 300 ms runs delayed posts, so the pickup list has its two
        // rows when counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(2, about.find<RecyclerView>(R.id.about_pickup_list).adapter!!.itemCount)
    }

    /**
     * Only views that are EditTexts or ViewGroups are searched; any other view adds nothing, and
     * an EditText is taken without looking inside it.
     */
    private fun View.edits(): List<EditText> =
        if (this is EditText) listOf(this) else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).edits() } }.orEmpty()
}
