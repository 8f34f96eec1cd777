/*
 * Base for the app's activities. onCreate runs the subclass's initComponent, applies the stored
 * theme and its status-bar color, lets the platform create the activity, and then closes it when
 * RootCheck reports a rooted device. onDestroy releases the injected controller. The other members
 * give subclasses result helpers, treat the toolbar home button as back, turn a missing target
 * activity into a log entry plus a toast, and add a fragment only when its tag is absent.
 */
package app.ui.base

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.storage.ThemeSource
import app.ui.helpers.getThemeColor
import com.norneno.domain.App
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.injection.component.AppComponent
import com.norneno.domain.offers.ErrorLogger
import com.norneno.domain.offers.RootCheck
import javax.inject.Inject
import kz.NorneNo.KaragandaRayan.R

/**
 * Базовый класс для всех Activity приложения
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * onDestroy reads this unconditionally, so every subclass's initComponent must leave it
     * assigned, or the lateinit access throws.
     */
    @Inject
    lateinit var norneNoController: NorneNoController

    /**
     * Окрашивает статус-бар в цвет из текущей темы
     */
    private fun applyStatusBarColor() {
        // Window.statusBarColor exists only from API 21. The color is looked up by theme
        // attribute, which is why onCreate calls this after setTheme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window?.statusBarColor = getThemeColor(this, R.attr.colorStatusBar)
        }
    }

    protected abstract fun initComponent(appComponent: AppComponent)

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        val app = application as App
        // Injection comes first so fields exist before use. setTheme must run before
        // super.onCreate so that creation uses the stored theme.
        initComponent(app.component)
        val themeId = ThemeSource.getThemeResId()
        setTheme(themeId)
        applyStatusBarColor()
        super.onCreate(savedInstanceState)
        // finish() only schedules closing, so subclass onCreate code after the super call still
        // runs, and onDestroy will still follow.
        if (RootCheck.isRooted()) {
            finish()
        }
    }

    @CallSuper
    override fun onDestroy() {
        norneNoController.release()
        super.onDestroy()
    }

    open fun finishWithResult(resultIntent: Intent) {
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    open fun finishOk() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Results 13 and 14 are custom codes, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so
     * callers must compare against the same literals.
     */
    fun finishAborted() {
        setResult(13)
        finish()
    }

    fun finishWithFailure() {
        setResult(14)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A missing handler for the intent ends in a log entry and a short toast instead of an
     * exception. startActivityForResult below does the same.
     */
    override fun startActivity(intent: Intent) {
        try {
            super.startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            ErrorLogger.log(ex)
            Toast.makeText(this, R.string.error_not_found_application, Toast.LENGTH_SHORT).show()
        }
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        try {
            super.startActivityForResult(intent, requestCode)
        } catch (ex: ActivityNotFoundException) {
            ErrorLogger.log(ex)
            Toast.makeText(this, R.string.error_not_found_application, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * After recreation, a fragment restored under this tag is kept and provider is never called.
     * commitAllowingStateLoss avoids throwing once state is saved, but such a transaction may be
     * lost on restore.
     */
    protected fun showFragmentOnce(tag: String?, provider: () -> Fragment) {
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment == null) {
            val newFragment = provider.invoke()
            supportFragmentManager.beginTransaction()
                    .replace(R.id.frame_layout, newFragment, tag)
                    .commitAllowingStateLoss()
        }
    }
}
