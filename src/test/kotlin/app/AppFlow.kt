package app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.locations.activity.LocationListActivity
import com.norneno.presentation.feature.main.activity.MainActivity
import kz.NorneNo.KaragandaRayan.R
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.ReplacementServer

/** Steps the navigation tests share: a clean start against the replacement server and the location choice. */
object AppFlow {

    fun begin(): ReplacementServer {
        // Reset comes first, so no state from an earlier test reaches the new server.
        Harness.reset()
        return Harness.startServer()
    }

    /**
     * Runs the main-looper tasks that are due now.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Clicks the shown view under [root] whose whole text is [text]. */
    fun click(root: View, text: String) {
        val found = ArrayList<View>()
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        // findViewsWithText matches substrings regardless of case. This keeps only a shown
        // TextView whose whole text equals the given text.
        val view = found.firstOrNull { (it as? TextView)?.text?.toString() == text && it.isShown }
            ?: error("no '$text' in\n" + Harness.tree(root))
        (generateSequence(view) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } ?: view).performClick()
        idle()
    }

    fun dialogRoot(): View = ShadowDialog.getLatestDialog().window!!.decorView

    /** The launcher as the system starts it: an activity finished in onCreate is not started or resumed. */
    fun launch(intent: Intent? = null): LocationActivity {
        // Only create runs first. An activity that finishes in onCreate gets no further lifecycle
        // steps, as under the system.
        val controller = Robolectric.buildActivity(LocationActivity::class.java, intent).create()
        if (!controller.get().isFinishing) controller.start().postCreate(null).resume().visible()
        return controller.get()
    }

    /** Picks [name] on the location screen's row [rowId] through LocationListActivity and hands its result back. */
    fun pick(screen: LocationActivity, rowId: Int, name: String) {
        screen.findViewById<View>(rowId).performClick()
        val started = shadowOf(screen).nextStartedActivityForResult
        // Consumed here so a later nextStartedActivity does not return this start again.
        shadowOf(screen).nextStartedActivity // the same start, also listed among the plain ones
        val list = Robolectric.buildActivity(LocationListActivity::class.java, started.intent).setup().visible().get()
        idle()
        click(list.window.decorView, name)
        val result = shadowOf(list)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // The two activities are built separately, so the result is handed back to screen by hand.
        shadowOf(screen).receiveResult(started.intent, result.resultCode, result.resultIntent)
        idle()
    }

    /** Chooses Kazakhstan, Karaganda and [district] from the start and returns the intent of the main screen. */
    fun chooseLocation(district: String = "Юго-Восток"): Intent {
        val screen = launch()
        // Waits until the location form is shown before picking.
        Harness.settle { screen.findViewById<View>(R.id.location_content).isShown }
        pick(screen, R.id.location_country, "Казахстан")
        pick(screen, R.id.location_city, "Караганда")
        pick(screen, R.id.location_district, district)
        screen.findViewById<View>(R.id.location_next).performClick()
        idle()
        // The first choice is confirmed in the "location saved" dialog.
        click(dialogRoot(), screen.getString(R.string.general_next))
        // The main screen is started after the confirmation's work runs, so wait until it appears.
        Harness.settle { shadowOf(screen).peekNextStartedActivity() != null }
        return shadowOf(screen).nextStartedActivity
    }

    fun openMain(intent: Intent): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().visible().get().also { idle() }

    /** Opens the drawer and taps the side menu row titled [title]. */
    fun openItem(main: MainActivity, title: String) {
        // false opens the drawer without animation, so it is open at once.
        main.findViewById<DrawerLayout>(R.id.main_drawer_layout).openDrawer(GravityCompat.START, false)
        idle()
        click(main.findViewById<ViewGroup>(R.id.main_side_menu), title)
    }
}
