/*
 * Holds what the tests and the start command share. reset empties the app's process-wide holders,
 * and startServer brings up the replacement server and writes its address into the server setting.
 * settle drives the Robolectric main looper while requests answer on background threads. tree and
 * screenshot record what a screen shows, as indented text and as a PNG file.
 */
package app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.network.NetworkClient
import app.storage.AppSession
import app.storage.SettingsPrefs
import app.storage.UserPrefs
import com.norneno.domain.cache.memory.cacheDeductions
import com.norneno.domain.offers.SpecialOfferChecker
import com.norneno.domain.storage.menu.MenuStorage
import org.robolectric.Shadows.shadowOf
import stubs.server.ReplacementServer
import java.io.File

/** Shared by the tests and the start command: the replacement server on loopback and waiting for the app's work. */
object Harness {
    /** Robolectric resets the preferences between tests but not the app's process-wide holders: empties those. */
    fun reset() {
        SettingsPrefs.clear()
        AppSession.clear()
        UserPrefs.setPhone("")
        UserPrefs.setCurrentClient(null)
        SettingsPrefs.setRegionalSettings(null)
        cacheDeductions(null)
        MenuStorage.clear()
        // The first-purchase skip is process-wide, so a test that turned it on would otherwise
        // pass it to the next test.
        SpecialOfferChecker.setSkipFirstPurchase(false)
    }

    fun startServer(): ReplacementServer {
        val server = ReplacementServer().start()
        // The caller owns the returned server and must stop it; a later startServer writes its own
        // address over this one.
        SettingsPrefs.serverUrl = server.serverUrlSetting()
        NetworkClient.clearCache()
        return server
    }

    /** Runs the main looper until [done] holds; requests answer on background threads and post back to it. */
    fun settle(timeoutMs: Long = 15_000, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        var quiet = 0
        while (System.currentTimeMillis() < end) {
            // Each round drains the looper, sleeps 20 ms so background answers can post, and
            // counts the rounds that end with the looper idle. The quiet exit applies only when
            // timeoutMs equals SETTLE. So settle(SETTLE) with nothing pending returns true after
            // 26 quiet rounds, about half a second, while any other timeout with the default
            // condition runs to its end and returns false.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
            if (shadowOf(Looper.getMainLooper()).isIdle) quiet++ else quiet = 0
            if (timeoutMs == SETTLE && quiet > 25) return true
        }
        // Checked once more, so a condition met during the last sleep still counts as success.
        return done()
    }

    const val SETTLE = 1_500L

    fun tree(view: View, indent: String = "", out: StringBuilder = StringBuilder()): StringBuilder {
        // A hidden view's whole subtree is left out, so the text lists only what is shown.
        if (view.visibility != View.VISIBLE) return out
        // Generated ids have no resource entry and make getResourceEntryName throw, so they print
        // without a name.
        val id = if (view.id > 0) try { "#" + view.resources.getResourceEntryName(view.id) } catch (e: Exception) { "" } else ""
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        out.append(indent).append(view.javaClass.simpleName).append(id).append(text).append('\n')
        if (view is ViewGroup) for (i in 0 until view.childCount) tree(view.getChildAt(i), "$indent  ", out)
        return out
    }

    fun screenshot(activity: Activity, name: String): File {
        val root = activity.window.decorView
        // Sizes are raised to at least 1 because createBitmap rejects a zero width or height, as
        // an unlaid-out window has.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshots/$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
