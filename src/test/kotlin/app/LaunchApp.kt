/*
 * Launches the app's launcher activity against the replacement server, then clicks the views named
 * in a system property one at a time. After the launch and after each click, show settles the
 * looper and unwinds finished activities, passing their results back. It then follows any newly
 * started activity and prints the current screen and any open dialog, then saves a numbered
 * screenshot. back acts as the stack of activities under the current one.
 */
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
import org.robolectric.shadows.ShadowDialog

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
        // Numbers the printed screens and the screenshot files, launch-0, launch-1 and so on.
        var step = 0
        val back = ArrayList<Activity>()
        fun show() {
            Harness.settle(Harness.SETTLE)
            // Several screens may finish in one step; each is popped, and its result code and data
            // are handed to the activity below it before that one is shown.
            while (activity.isFinishing && back.isNotEmpty()) {
                // A finished screen hands its result to the one that started it, as the system does.
                val done = activity
                activity = back.removeAt(back.size - 1)
                shadowOf(activity).receiveResult(done.intent, shadowOf(done).resultCode, shadowOf(done).resultIntent)
                Harness.settle(Harness.SETTLE)
            }
            // Runs after the unwinding, so a screen started by the activity that just got its
            // result is followed too.
            activity = follow(activity, back)
            println("=== screen ${step}: ${activity.javaClass.simpleName}\n" + Harness.tree(activity.window.decorView))
            dialog()?.let { println("=== dialog\n" + Harness.tree(it)) }
            println("screenshot: " + Harness.screenshot(activity, "launch-${step++}"))
        }
        show()
        // Without the property the list is empty and only the first screen is shown; "a, ,b" gives
        // the clicks a and b.
        for (name in System.getProperty("app.clicks", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }) {
            // An open dialog is searched first, so its views win over those of the activity behind
            // it.
            val view = dialog()?.let { find(it, name) } ?: find(activity.window.decorView, name) ?: error("no view '$name' on ${activity.javaClass.simpleName}")
            println(">>> click $name")
            (generateSequence(view) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } ?: view).performClick()
            show()
        }
        server.stop()
    }

    private fun follow(current: Activity, back: MutableList<Activity>): Activity {
        // nextStartedActivity removes the intent it returns, so each start is followed only once.
        val next = shadowOf(current).nextStartedActivity ?: return current
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(next.component!!.className) as Class<Activity>
        // An activity that finished itself while starting the next is not kept for later return.
        if (!current.isFinishing) back.add(current)
        return follow(Robolectric.buildActivity(cls, next).setup().visible().get().also { Harness.settle(Harness.SETTLE) }, back)
    }

    private fun dialog(): View? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView

    private fun find(view: View, name: String): View? {
        // getIdentifier answers 0 when no id has this name, and the name is then matched as text.
        val id = view.resources.getIdentifier(name, "id", view.context.packageName)
        if (id != 0) view.rootView.findViewById<View>(id)?.let { return it }
        val found = ArrayList<View>()
        view.rootView.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT)
        // Only shown views count, so a hidden view with the same text cannot take the click.
        return found.firstOrNull { it.isShown }
    }
}
