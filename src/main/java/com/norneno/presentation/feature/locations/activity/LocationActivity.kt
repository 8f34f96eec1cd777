/*
 * Lets the user choose a location before entering MainActivity. onCreate may skip the screen
 * entirely when AppConfig requires a data update. Otherwise it wires LocationView callbacks, and
 * onStart loads the location list until one has been stored. Tapping next either confirms a
 * previously saved location or acts on the view's change state. A country or city change requests
 * fresh settings, a district change clears the controller cache, and each path ends in navigateTo,
 * which starts MainActivity and finishes the affinity. atRootScreen, requestInProgress,
 * redirectMenuItem and savedLocation carry state between these steps.
 */
package com.norneno.presentation.feature.locations.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.locations.LocationViewState
import com.norneno.data.ws.services.UpdateDataService
import com.norneno.domain.Basket
import com.norneno.domain.injection.component.AppComponent
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.exception.SessionNotFountException
import com.norneno.domain.network.request.DataRequestImpl
import com.norneno.domain.request.LocationsRequest
import com.norneno.domain.request.SettingsRequest
import com.norneno.presentation.feature.locations.view.LocationView
import com.norneno.presentation.feature.main.activity.MainActivity
import core.app.analytics.events.ShortcutAnalytics
import app.network.responses.CountryRepository
import app.network.responses.SettingsResultEvent
import app.storage.AppConfig
import app.storage.AppSession
import app.ui.base.BaseActivity
import app.ui.dialog.addMessageDialog
import app.ui.helpers.bindView
import app.ui.helpers.getThemeColor
import app.ui.helpers.showDialog
import app.ui.helpers.StringResources
import app.ui.helpers.loadTintedDrawable
import javax.inject.Inject
import kz.NorneNo.KaragandaRayan.R

class LocationActivity : BaseActivity() {

    companion object {
        private const val EXTRA_REDIRECT_MENU_ITEM = "EXTRA_REDIRECT_MENU_ITEM"

        private const val EXTRA_CHANGE_LOCATION = "EXTRA_CHANGE_LOCATION"

        /**
         * This extra and EXTRA_IS_SHORT_CUT are read by readMenuTypeItem, but neither start method
         * below puts them.
         */
        private const val EXTRA_TYPE_ITEM = "EXTRA_TYPE_ITEM"

        private const val EXTRA_IS_SHORT_CUT = "EXTRA_IS_SHORT_CUT"

        /**
         * Clears the current task and makes this activity its new root. No extras are passed, so
         * changeLocation falls back to its default of true.
         */
        fun start(context: Context) {
            val intent = Intent(context, LocationActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        }

        /**
         * Keeps the existing back stack. With the default updateLocation of false, onCreate skips
         * the update check.
         */
        fun startWithRedirect(context: Context, menuItem: MenuTypeItem = MenuTypeItem.MENU, updateLocation: Boolean = false) {
            val intent = Intent(context, LocationActivity::class.java)
            intent.putExtra(EXTRA_CHANGE_LOCATION, updateLocation)
            intent.putExtra(EXTRA_REDIRECT_MENU_ITEM, menuItem)
            context.startActivity(intent)
        }

    }

    private val locationView: LocationView by bindView(this, R.id.location_view)
    private val toolbar: Toolbar by bindView(this, R.id.choose_location_toolbar)

    @Inject
    lateinit var basket: Basket

    @Inject
    lateinit var updateDataService: UpdateDataService

    /**
     * Set once resetLocationState has reset the controller. After that, back finishes every
     * activity in the affinity.
     */
    private var atRootScreen = false
    private var redirectMenuItem: MenuTypeItem? = null
    /**
     * Non-null after the first successful load, which stops onStart from reloading on later
     * starts.
     */
    private var savedLocation: CountryRepository? = null
    private var changeLocation = false
    /**
     * Guards requestLocations against re-entry. Only the session-not-found branch sets it.
     */
    private var requestInProgress = false

    override fun initComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppConfig.country?.zone
        AppConfig.city?.chainId
        redirectMenuItem = intent.getSerializableExtra(EXTRA_REDIRECT_MENU_ITEM) as? MenuTypeItem
        // Defaults to true when the extra is absent, so a plain start() runs the update check.
        changeLocation = intent.getBooleanExtra(EXTRA_CHANGE_LOCATION, true)
        if (changeLocation) {
            // When an update is required, onCreate returns before setContentView. navigateTo has
            // already launched MainActivity and finished this activity.
            if (tryUpdateData()) return
        }
        setContentView(R.layout.activity_choose_location)

        toolbar.setNavigationOnClickListener { onBackPressed() }

        setSupportActionBar(toolbar)

        updateNavigationIcon()

        locationView.setOnNextListener { resolveStart() }
        // The dialog cannot be cancelled and is closed through the OK button that
        // LocationErrorDisplayHandler adds.
        locationView.setOnShowMessage { showDialog(this, message = it, cancelable = false, function = LocationErrorDisplayHandler) }
        locationView.setOnRetry { loadLocations(false) }
        // The view delegates launching to the activity, and results come back through
        // onActivityResult below.
        locationView.setOnStartActivityForResult { requestCode, intent -> startActivityForResult(intent, requestCode) }
    }

    override fun onResume() {
        super.onResume()
        updateNavigationIcon()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        locationView.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // finishAffinity closes the whole affinity, and super.onBackPressed still runs afterwards.
        if (atRootScreen) {
            finishAffinity()
        }
        super.onBackPressed()
    }

    override fun onStart() {
        super.onStart()
        // Repeats on every start until a load succeeds, so coming back after a failed load retries
        // it.
        if (savedLocation == null) loadLocations()
    }

    private fun loadLocations(loadCurrent: Boolean = true) {
        val request = LocationsRequest()
        val callback = DataRequestImpl<CountryRepository>(this).apply {
            onLoad(locationView)
        }
        callback.onError { locationView.showError() }

        callback.onSuccess {
            locationView.showContent()
            setSavedLocation(it)
            locationView.setLocations(it)
            updateNavigationIcon()
        }

        // loadCurrent is passed as the controller's third argument. onStart passes true and the
        // retry button passes false.
        norneNoController.execute(request, callback, loadCurrent)
    }

    private fun tryUpdateData(): Boolean {
        if (AppConfig.isUpdateRequired()) {
            updateDataService.update()
            navigateTo(redirectMenuItem)
            return true
        }
        return false
    }

    fun setSavedLocation(locations: CountryRepository) {
        savedLocation = locations
    }

    private fun readMenuTypeItem(): MenuTypeItem {
        val menuTypeStr = intent.getStringExtra(EXTRA_TYPE_ITEM)
        // A missing or empty string gives MENU. Any other string goes through valueOf, which
        // throws IllegalArgumentException for an unknown name.
        val item = if (menuTypeStr == null || menuTypeStr.isEmpty()) MenuTypeItem.MENU else MenuTypeItem.valueOf(menuTypeStr)
        val isShortcut = intent.getBooleanExtra(EXTRA_IS_SHORT_CUT, false)
        if (isShortcut) {
            ShortcutAnalytics.logShortcut(item.name)
        }
        return item
    }

    private fun applyLocationState() {
        when (locationView.getLocationViewState()) {
            LocationViewState.FIRST_START -> {
                locationView.resetViewState()
                requestLocations()
            }
            // Country and city changes reset the controller at most once per instance before
            // asking for new settings.
            LocationViewState.CHANGED_COUNTY, LocationViewState.CHANGED_CITY -> {
                resetLocationState()
                locationView.resetViewState()
                requestLocations()
            }
            LocationViewState.CHANGED_DISTRICT -> {
                // A district change skips the settings request. It clears the cache and navigates
                // at once.
                norneNoController.clearCache(true)
                locationView.resetViewState()
                navigateTo(redirectMenuItem)
            }
            // With nothing changed, redirectMenuItem is ignored and the type extra or the default
            // item decides.
            LocationViewState.CHANGED_NOTHING -> navigateTo()
        }
    }

    private fun resolveStart() {
        if (AppSession.isLocationSaved()) {
            confirmSavedLocation()
        } else {
            applyLocationState()
        }
    }

    private fun navigateTo(menuTypeItem: MenuTypeItem? = null) {
        // Order of choice: the argument, then EXTRA_TYPE_ITEM, then
        // MainActivity.defaultMenuItem(). For example, navigateTo(null) without the extra opens
        // the default item.
        val itemType = menuTypeItem ?: if (intent.hasExtra(EXTRA_TYPE_ITEM)) readMenuTypeItem() else MainActivity.defaultMenuItem()
        MainActivity.start(this, itemType)
        finishAffinity()
    }

    private fun requestLocations() {
        if (requestInProgress) return

        // Disabled while a request is pending. Both the error callback and the success callback
        // enable it again.
        toolbar.isEnabled = false

        // Only a country change asks the settings request to reset the location.
        val needResetLocation = locationView.getLocationViewState() == LocationViewState.CHANGED_COUNTY
        val request = SettingsRequest(needResetLocation)
        val callback = DataRequestImpl<SettingsResultEvent>(this).apply {
            onLoad(locationView)
            onError {
                if (it is NoInternetException) locationView.showError()
                if (it is SessionNotFountException) {
                    // retried once, later calls return early
                    requestLocations()
                    requestInProgress = true
                }
                toolbar.isEnabled = true
            }
            onSuccess {

                // A changed location empties the basket and takes the redirect target from the
                // type extra, which is MENU when that extra is absent.
                if (locationView.isLocationChanged()) {
                    basket.clear()
                    redirectMenuItem = readMenuTypeItem()
                }

                // Falls back to MENU when no redirect target was given or read.
                navigateTo(redirectMenuItem ?: MenuTypeItem.MENU)

                toolbar.isEnabled = true
            }
        }
        norneNoController.execute(request, callback)
    }

    private fun resetLocationState() {
        if (!atRootScreen) {
            norneNoController.reset(false)
            atRootScreen = true
        }
    }

    private fun confirmSavedLocation() {
        // The dialog cannot be cancelled, and its only button clears the saved-location flag and
        // then applies the view's change state.
        showDialog(this, message = StringResources.getString(R.string.locations_saved_location), cancelable = false) {
            it.addMessageDialog(StringResources.getString(R.string.general_next), onPositive = {
                AppSession.clearLocationSaved()
                applyLocationState()
            })
        }
    }

    private fun updateNavigationIcon() {
        // The back icon appears only when the view can step back, and null hides it. This runs on
        // create, on resume and after each successful load.
        toolbar.navigationIcon = if (locationView.canGoBack()) {
            loadTintedDrawable(this, R.drawable.ic_back,
                    getThemeColor(this, R.attr.colorToolbarNavigationIcon)
            )
        } else null
    }
}
