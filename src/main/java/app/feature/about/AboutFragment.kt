/*
 * Shows the about screen by fetching about data through the controller, caching the result on the
 * fragment, and rendering it with the district phone, work days and city pickup addresses read
 * from AppConfig. onViewCreated binds the AboutView that forms the layout root and wires its retry
 * button. onStart either re-renders the cached result or starts a request, and a successful
 * request stores the result before applying it. Pickup addresses are also pushed again through a
 * 300 ms delayed Runnable on a Handler, and onDestroyView removes the last posted Runnable before
 * dropping the view reference.
 */
package app.feature.about

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.network.responses.AboutResult
import app.storage.AppConfig
import app.storage.SettingsPrefs
import app.ui.base2.BaseContentFragment
import javax.inject.Inject
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.about.About
import com.norneno.domain.command.GetAboutCommand
import com.norneno.domain.injection.component.AppComponent
import com.norneno.domain.offers.ErrorLogger
import com.norneno.domain.network.request.DataRequestImpl
import com.norneno.presentation.feature.about.view.AboutView
import kz.NorneNo.KaragandaRayan.R

class AboutFragment : BaseContentFragment() {

    // Injected components/managers ----------------------------------------------------------------

    @Inject
    lateinit var getAboutCommand: GetAboutCommand


    // Views ---------------------------------------------------------------------------------------

    private var aboutView: AboutView? = null
    /**
     * Keeps the most recently posted delayed pickup update so onDestroyView can remove it; each
     * applyAbout call replaces it with a new Runnable.
     */
    private var pendingPickupUpdate: Runnable? = null


    // Data ----------------------------------------------------------------------------------------

    private var aboutResult: AboutResult? = null
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * the delayed pickup updates run there.
     */
    private val handler = Handler()


    // Public/protected methods --------------------------------------------------------------------

    override fun injectComponent(component: AppComponent) {
        component.inject(this)
    }

    override fun getTitleResId(context: Context): Int {
        return R.string.title_about
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_about, container, false)
    }


    // Lifecycle methods ---------------------------------------------------------------------------

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast requires fragment_about's root element to be an AboutView; any other root
        // throws ClassCastException here.
        aboutView = view as AboutView
        // Retry passes refresh = false, while the first request from onStart uses the default of
        // true.
        aboutView?.setOnRetryListener { requestAbout(false) }
        // Observing viewLifecycleOwner rather than the fragment ties the view's observation to the
        // view's own lifecycle, which ends before the fragment's.
        aboutView?.let { viewLifecycleOwner.lifecycle.addObserver(it) }
    }

    override fun onContentReady() {
        aboutView?.onContentReady()
    }

    override fun onStart() {
        super.onStart()
        // Show the cached data if present, otherwise request it
        if (aboutResult == null) {
            requestAbout()
        } else {
            applyAbout(aboutResult?.about)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        pendingPickupUpdate?.let { handler.removeCallbacks(it) }
        aboutView = null
    }


    // Other private methods -----------------------------------------------------------------------

    private fun requestAbout(refresh: Boolean = true) {
        // requireCallbacks throws IllegalArgumentException when the host activity is not a
        // BaseActivity.
        val request = DataRequestImpl<AboutResult>(requireCallbacks())
        // Results are delivered via onSuccess and shown through aboutView.
        request.isBlocking = true
        request.onLoad(aboutView)
        // Caching here, before rendering, is what lets a later onStart skip the request and call
        // applyAbout straight from aboutResult.
        request.onSuccess { aboutResult: AboutResult ->
            this.aboutResult = aboutResult
            applyAbout(aboutResult.about)
        }
        norneNoController.execute(getAboutCommand, request, refresh)
    }

    private fun applyAbout(about: About?) {
        // A null About is logged and the whole render is skipped, including the delayed pickup
        // update and the first-open flag handling.
        if (about == null) {
            ErrorLogger.log(IllegalArgumentException("About is null"))
            return
        }
        // When AppConfig has no district or city, the safe calls pass null for phone, work days or
        // addresses instead of failing.
        aboutView?.showAbout(about,
            AppConfig.district?.phone,
            AppConfig.district?.workTime?.daysGlued,
            AppConfig.city?.pickupAddresses)

        // The same address list already passed to showAbout is sent again after the delay.
        showPickupAddresses(AppConfig.city?.pickupAddresses)
        // The flag is cleared on the first successful render, so this hideLoading call happens
        // only while the stored flag is still true.
        if (SettingsPrefs.isAboutFirstOpen) {
            SettingsPrefs.isAboutFirstOpen = false
            aboutView?.hideLoading()
        }
    }

    private fun showPickupAddresses(pickupAddresses: List<PickupAddress>?) {
        // Display the pickup addresses delayed
        pendingPickupUpdate = Runnable { aboutView?.showPickupAddresses(pickupAddresses) }
        pendingPickupUpdate?.let { handler.postDelayed(it, 300) }
    }


    // Factory -------------------------------------------------------------------------------------

    companion object {
        /**
         * Takes no arguments; the fragment's data comes from injection, AppConfig and the about
         * request.
         */
        fun newInstance() = AboutFragment()
    }
}
