/*
 * Serves as the base for the app's fragments: it injects dependencies from the application
 * component in onCreate and checks location state during the lifecycle. onStart restarts into
 * LocationActivity when country, city, district or delivery info is missing, unless
 * checkLocationsEnabled is false, and registers with the event bus. onResume shows a toast and
 * restarts when the old-locations flag is set. onStop stops the controller and unregisters from
 * the bus, and both startActivity variants turn a missing target app into a logged error and a
 * toast.
 */
package app.ui.base2

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import app.events.AppEventBus
import app.storage.AppConfig
import app.storage.SettingsPrefs
import app.ui.base.BaseActivity
import app.ui.helpers.showToast
import com.norneno.domain.App
import com.norneno.domain.Basket
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.injection.component.AppComponent
import com.norneno.domain.offers.ErrorLogger
import com.norneno.presentation.feature.locations.activity.LocationActivity
import javax.inject.Inject
import kz.NorneNo.KaragandaRayan.R

abstract class BaseFragment : Fragment() {

    /**
     * Subclasses can override this with false to skip checkLocations in onStart.
     */
    open val checkLocationsEnabled = true
    @Inject
    lateinit var norneNoController: NorneNoController
    @Inject
    lateinit var basket: Basket


    // Other public | protected methods --------------------------------------------------------------------

    override fun getContext(): Context = super.getContext() ?: throw IllegalArgumentException("Context must not be null")


    // Lifecycle methods ---------------------------------------------------------------------------------

    protected abstract fun injectComponent(component: AppComponent)

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the @Inject fields are set first; this throws if
        // there is no activity or its application is not App.
        injectComponent((activity?.application as App).component)
        super.onCreate(savedInstanceState)
    }


    private fun checkOldLocations() {
        if (SettingsPrefs.hasOldLocations) {
            showToast(this, R.string.error_old_locations, Toast.LENGTH_LONG)
            restartApplication()
        }
    }

    fun requireCallbacks(): BaseActivity {
        // A missing activity and a host that is not a BaseActivity both throw the same
        // IllegalArgumentException.
        return activity as? BaseActivity ?: throw IllegalArgumentException("Activity must not be null")
    }

    /**
     * Logs the current chain, branch and district ids, finishes the host activity and reopens
     * LocationActivity, then clears the old-locations flag.
     */
    protected fun restartApplication() {
        val chainId = AppConfig.chainId()
        val branchId = AppConfig.branchId
        val districtId = AppConfig.districtId
        // The exception is never thrown; it only carries the current ids into the error log.
        ErrorLogger.log(IllegalArgumentException("RestartApplication chainId = $chainId branchId = $branchId districtId = $districtId "))
        requireCallbacks().finish()
        // leaveSession runs after finish but before the new activity starts.
        norneNoController.leaveSession()
        LocationActivity.Companion.start(context)
        // The flag is cleared only after the restart has been launched, so a set flag triggers a
        // single restart.
        SettingsPrefs.hasOldLocations = false
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        checkOldLocations()
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        if (checkLocationsEnabled) {
            checkLocations()
        }
        // This registration pairs with the unregister in onStop, so the fragment receives bus
        // events only while started.
        AppEventBus.bus.register(this)
    }

    @CallSuper
    override fun onStop() {
        // Every stop of any fragment calls the shared controller's stop, and this happens before
        // the bus unregister and super.onStop.
        norneNoController.stop()
        AppEventBus.bus.unregister(this)
        super.onStop()
    }

    protected fun checkLocations() {
        // Restart when any of the essential location data is missing
        val country = AppConfig.country
        val city = AppConfig.city
        val district = AppConfig.district
        val deliveryInfo = AppConfig.deliveryInfo
        // All four must be present; for example, a missing district with the others set still
        // leads to restartApplication.
        if (country != null && city != null && district != null && deliveryInfo != null) {
            return
        }
        restartApplication()
    }

    // Implementation details ----------------------------------------------------------------------------

    override fun startActivity(intent: Intent) {
        // Only ActivityNotFoundException is caught, so the user sees a toast instead of a crash
        // when no app handles the intent.
        try {
            super.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ErrorLogger.log(e)
            showToast(this, R.string.error_not_found_application, Toast.LENGTH_SHORT)
        }

    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        try {
            // This handles a missing target the same way as startActivity; no result arrives for
            // requestCode in that case.
            super.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            ErrorLogger.log(e)
            showToast(this, R.string.error_not_found_application, Toast.LENGTH_SHORT)
        }

    }

}
