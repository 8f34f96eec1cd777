package app

import android.app.Activity
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (`mvn test -Prun`): starts the launcher activity against the replacement server, clicks the views
 * named in -Dapp.clicks (id names or texts, comma separated), follows each activity that a click starts,
 * and prints every screen's views and writes its screenshot to target/screenshots.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    fun launch() {
        val server = Harness.startServer()
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        var activity: Activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().visible().get()
        var step = 0
        fun show() {
            Harness.settle(Harness.SETTLE)
            activity = follow(activity)
            println("=== screen ${step}: ${activity.javaClass.simpleName}\n" + Harness.tree(activity.window.decorView))
            println("screenshot: " + Harness.screenshot(activity, "launch-${step++}"))
        }
        show()
        for (name in System.getProperty("app.clicks", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }) {
            val view = find(activity.window.decorView, name) ?: error("no view '$name' on ${activity.javaClass.simpleName}")
            println(">>> click $name")
            view.performClick()
            show()
        }
        server.stop()
    }

    private fun follow(current: Activity): Activity {
        val next = shadowOf(current).nextStartedActivity ?: return current
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(next.component!!.className) as Class<Activity>
        return follow(Robolectric.buildActivity(cls, next).setup().visible().get().also { Harness.settle(Harness.SETTLE) })
    }

    private fun find(view: View, name: String): View? {
        val id = view.resources.getIdentifier(name, "id", view.context.packageName)
        if (id != 0) view.rootView.findViewById<View>(id)?.let { return it }
        val found = ArrayList<View>()
        view.rootView.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT)
        return found.firstOrNull { it.isShown }
    }
}
