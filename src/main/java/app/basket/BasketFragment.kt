/*
 * Shows the shopping basket as a list, and keeps the checkout button, the clear-basket menu item
 * and the empty-basket image in step with whether the basket has items. onViewCreated builds the
 * views and the adapter. onStart loads client info and special offers and subscribes to basket
 * changes, and onStop unsubscribes. Each basket change updates button visibility and reloads the
 * offers, whose callback reloads the adapter. Promo codes are matched against freshly loaded
 * offers, checked locally and then online, and only then added to the basket; offer callbacks
 * share a tag that onDestroyView cancels.
 */
package app.basket

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.events.Analytics
import app.analytics.events.BasketTracking
import app.analytics.events.EmptyBasketTracking
import app.basket.adapter.BasketAdapter
import app.basket.dialog.OrderConditionsDialog
import app.network.responses.ClientInfoResponse
import app.storage.AppConfig
import app.storage.SettingsPrefs
import app.storage.UserPrefs
import app.ui.base.BaseActivity
import app.ui.base2.BaseContentFragment
import app.ui.dialog.addCancelButton
import app.ui.dialog.addOkButton
import app.ui.helpers.getAccentColor
import app.ui.helpers.getThemeColor
import app.ui.helpers.isAbsent
import app.ui.helpers.loadTintedDrawable
import app.ui.helpers.refreshLayout
import app.ui.helpers.roundToPlaces
import app.ui.helpers.setVisible
import app.ui.helpers.showDialogFor
import app.ui.helpers.showDialogWithAction
import app.ui.helpers.showScreenDialog
import app.ui.helpers.showTextDialog
import c.h.a.a.b_2
import com.norneno.data.dto.cart.CartItem
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.specialOffers.SpecialOffer
import com.norneno.data.dto.specialOffers.SpecialOfferError
import com.norneno.domain.Basket
import com.norneno.domain.command.ClientInfoCommand
import com.norneno.domain.injection.component.AppComponent
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.network.request.DataRequest
import com.norneno.domain.offers.AuthChecker
import com.norneno.domain.offers.BonusCalculator
import com.norneno.domain.offers.SpecialOfferChecker
import com.norneno.domain.offers.SpecialOffersManager
import com.norneno.presentation.base.view.ProgressView
import com.norneno.presentation.feature.basket.view.adapter.BasketItemCallbacks
import com.norneno.presentation.feature.personalinfo.activity.PersonalInfoActivity
import com.norneno.presentation.utils.LifecycleHelper
import com.norneno.presentation.utils.animation.ModifierItemAnimator
import java.util.Locale
import javax.inject.Inject
import kz.NorneNo.KaragandaRayan.R

class BasketFragment : BaseContentFragment() {

    @Inject
    lateinit var specialOfferManager: SpecialOffersManager

    @Inject
    lateinit var specialOfferChecker: SpecialOfferChecker

    @Inject
    lateinit var clientInfoCommand: ClientInfoCommand

    /**
     * Null until onViewCreated runs, so the safe calls in the client-info and offer callbacks skip
     * the reload when no list exists yet.
     */
    private var adapter: BasketAdapter? = null
    private var lifecycleHelper: LifecycleHelper? = null
    /**
     * Assigned in onViewCreated and used by onStart and the basket listener, so those must not run
     * before the view is built.
     */
    private lateinit var goToPersonalButton: View
    private var emptyImageView: View? = null
    /**
     * Set only when the options menu is created; updateButtonsVisibility skips it while it is
     * still null.
     */
    private var clearMenuItem: MenuItem? = null

    /**
     * Custom getters read the basket on every access, so each dialog, offer load and checkout step
     * sees the current values rather than ones cached when the fragment was created.
     */
    private val totalSum get() = basket.bonuses
    private val isPickup get() = basket.isPickup

    /**
     * Registered in onStart and removed in onStop, so changes made while the fragment is stopped
     * refresh nothing; onStart reloads offers itself to catch up.
     */
    private val basketChangeListener = object : Basket.Listener{
        override fun onBasketChanged() {
            refreshBasket()
        }
    }

    private fun loadClientInfo() {
        // Without a stored phone number there is nothing to ask for, so no request is made.
        if (UserPrefs.getPhone().isNullOrEmpty())
            return

        val dr = DataRequest<ClientInfoResponse>()
        with(dr) {
            // Runs silently, and only success is handled: the adapter reloads to show the new
            // client data, and failures leave the list as it is.
            setSilent(true)
            onSuccess { adapter?.reload() }
        }
        norneNoController.execute(clientInfoCommand, dr)
    }

    private fun refreshBasket() {
        updateButtonsVisibility()
        loadSpecialOffers()
    }

    private fun confirmClearBasket() {
        BasketTracking.onClearDialogShown()
        showScreenDialog(R.string.basket_clean_confirm) { config ->
            config.addOkButton {
                // The layout is refreshed before the basket is cleared, and only if the view still
                // exists.
                getView()?.apply { refreshLayout(this) }
                basket.clear()
                BasketTracking.onClearConfirmed()
            }
            config.addCancelButton { BasketTracking.onCancelClear() }
        }
    }

    private fun showOrderDialog() {
        BasketTracking.onOrderDialogShown()
        // isPickup and totalSum are passed as they stand when the dialog opens, not updated while
        // it is shown.
        val dialog = OrderConditionsDialog(context, basket, isPickup, totalSum)
        dialog.setListener(object : OrderConditionsDialog.Listener {
            override fun onCancel() {
                BasketTracking.onOrderDialogDismiss()
            }

            override fun onGoToMenu() {
                BasketTracking.onOrderGoToMenu()
                activityCallbacks?.navigate(MenuTypeItem.MENU)
            }
        })
        dialog.show()
    }

    private fun loadSpecialOffers() {
        // The shared tag ties this load to the cancelCallbacks call in onDestroyView.
        specialOfferManager.loadSpecialOffers(totalSum, isPickup, false, BasketFragment.SPECIAL_OFFERS_TAG) { adapter?.reload() }
    }

    private fun updateButtonsVisibility() {
        goToPersonalButton.setVisible(!basket.isEmpty)
        clearMenuItem?.isVisible = !basket.isEmpty
        emptyImageView?.let { it.setVisible(basket.isEmpty) }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        view?.apply { refreshLayout(this) }
        lifecycleHelper?.update()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first drops any items already in the menu, so inflating does not add the basket
        // actions twice.
        menu.clear()
        inflater.inflate(R.menu.basket, menu)

        clearMenuItem = menu.findItem(R.id.action_basket_clear)
        clearMenuItem?.isVisible = !basket.isEmpty
        val iconColor = getThemeColor(context, R.attr.colorToolbarIcon)
        clearMenuItem?.icon = loadTintedDrawable(context, R.drawable.ic_delete_basket, iconColor)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels callbacks registered under the fragment's tag so that pending offer loads,
        // including a promo lookup, stop reaching a destroyed view.
        specialOfferManager.cancelCallbacks(BasketFragment.SPECIAL_OFFERS_TAG)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_basket_clear -> {
                confirmClearBasket()
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }

    }

    override fun onStart() {
        super.onStart()

        loadClientInfo()
        loadSpecialOffers()

        basket.addListener(basketChangeListener)

        // The flag is consumed once: it opens personal info right after returning to the basket
        val containsGoToPersonalFlag = SettingsPrefs.isGoToPersonalPending()
        // Reset before the click so that a later onStart does not open personal info a second
        // time.
        SettingsPrefs.setGoToPersonalPending(false)

        if(containsGoToPersonalFlag) {
            // Runs the same checkout checks as a tap, so a blocked order still shows its dialog
            // rather than opening the screen.
            goToPersonalButton.performClick()
        }

        lifecycleHelper?.start()
    }

    override fun onStop() {
        super.onStop()
        basket.removeListener(basketChangeListener)
        lifecycleHelper?.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Built from the created view, so it exists only between onViewCreated and view
        // destruction; the safe calls in onStart, onStop and onConfigurationChanged cover the
        // other times.
        lifecycleHelper = LifecycleHelper(requireCallbacks(), view)
        lifecycleHelper!!.update()

        val recycler = view.findViewById<RecyclerView>(R.id.basket_recyclerView)
        recycler.layoutManager = LinearLayoutManager(context)
        val emptyImage = view.findViewById<ImageView>(R.id.basket_empty_image)
        this.emptyImageView = emptyImage
        // Both theme colours are read once and used for the vector paths of the empty-basket
        // image; the button path takes the accent colour.
        val backgroundColor = getThemeColor(context, R.attr.colorEmptyIconMain)
        val imageTintColor = getThemeColor(context, R.attr.colorEmptyIconLight)
        val vectorAsset = b_2(context, R.drawable.empty_basket).apply {
            a("path_1")?.a(imageTintColor)
            a("path_2")?.b(backgroundColor)
            a("path_3")?.b(imageTintColor)
            a("path_4")?.a(backgroundColor)
            a("path_5")?.b(imageTintColor)
            a("path_6")?.a(imageTintColor)
            a("path_7")?.b(imageTintColor)
            a("path_basket_button")?.a(context.getAccentColor())
        }
        emptyImage.setImageDrawable(vectorAsset)

        recycler.itemAnimator = ModifierItemAnimator()

        goToPersonalButton = view.findViewById(R.id.basket_go_to_personal_info)
        // Visibility is set here as well because updateButtonsVisibility cannot run until this
        // lateinit field has been assigned.
        goToPersonalButton.setVisible(!basket.isEmpty)
        goToPersonalButton.setOnClickListener {

            // The checks run in a fixed order (an order can be taken now, open hours for the chosen
            // mode, pickup address, bonuses), and each failure stops with its own dialog.
            if (!AuthChecker.canOrderNow()) {
                // Fails before any pickup or delivery check, so a shop that cannot take orders now
                // never reaches the hour checks.
                showDialogWithAction()
                return@setOnClickListener
            }

            val isPreOrderOpenAtAll = AuthChecker.isPreOrderOpenAtAll()
            val pickup = isPickup
            // A pre-order open at all overrides the closed pickup or delivery hours.
            if (pickup && !AuthChecker.isPickupOpen() && !isPreOrderOpenAtAll) {
                showScreenDialog(R.string.error_shop_pickup_closed) { it.addOkButton { } }
                return@setOnClickListener
            }

            if (!pickup && !AuthChecker.isDeliveryOpen() && !isPreOrderOpenAtAll) {
                showScreenDialog(R.string.error_shop_delivery_closed) { it.addOkButton { } }
                return@setOnClickListener
            }

            // An address is required only for pickup; delivery skips this check.
            if (pickup && AppConfig.pickupAddress().isAbsent()) {
                showScreenDialog(R.string.personal_info_not_pickup_address) { it.addOkButton { } }
                return@setOnClickListener
            }

            // When bonuses can be used, personal info opens with the pickup flag, the total and
            // the payable amount from BonusCalculator; otherwise the order conditions dialog
            // explains why the order cannot continue.
            if (BonusCalculator.canUseBonuses(basket, pickup, totalSum))
                PersonalInfoActivity.start(requireCallbacks(), 2, pickup, totalSum, BonusCalculator.payableTotal(basket, totalSum))
            else
                showOrderDialog()
        }
        view.findViewById<ImageView>(R.id.basket_empty_image)
                .setOnClickListener {
                    EmptyBasketTracking.onClick()
                    activityCallbacks?.navigate(MenuTypeItem.MENU)
                }
        // The adapter receives the manager so it can render offers, and the listener below routes
        // item actions back to the basket.
        adapter = BasketAdapter(basket, specialOfferManager, BasketItemListener()).apply { reload(false) }
        recycler.adapter = adapter

        // Runs once the lateinit button exists, so the empty image is shown or hidden before the
        // first onStart.
        updateButtonsVisibility()
    }

    private inner class BasketItemListener : BasketItemCallbacks {
        override fun onItemIncrease(item: CartItem) {
            // The item's cost is rounded before tracking and sent with the configured currency
            // code.
            Analytics.trackAddItem(item.chosenParameter.cost.roundToPlaces(), AppConfig.getCurrencyCode())
            basket.addItem(item)
        }

        override fun onItemDecrease(item: CartItem) {
            Analytics.trackRemoveItem()
            // Decrease and delete both use the same analytics event; only the basket call differs.
            basket.removeItem(item)
        }

        override fun onItemDelete(item: CartItem) {
            Analytics.trackRemoveItem()
            basket.deleteItem(item)
        }

        override fun onPromoCodeApply(promo: String, progressView: ProgressView) {
            this@BasketFragment.applyPromoCode(promo, progressView)
        }
    }

    override fun getTitleResId(context: Context): Int {
        return R.string.title_basket
    }

    override fun injectComponent(component: AppComponent) {
        component.inject(this)
    }

    override fun createContentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_basket, parent, false)
    }

    private fun applyPromoCode(promo: String, progressView: ProgressView) {
        // An empty code is ignored without any dialog or progress.
        if (promo.isEmpty())
            return

        // When the basket already reports this code as valid, the already-added dialog shows and
        // no offers are loaded.
        if (basket.isPromoValid(promo)) {
            showScreenDialog(R.string.error_special_offer_promo_code_added) { it.addOkButton { } }
            return
        }

        // Every path below that ends the attempt hides this progress: not found, local error, or
        // the online callback.
        progressView.showProgress()
        specialOfferManager.loadSpecialOffers(totalSum, isPickup, false, SPECIAL_OFFERS_TAG) { offers ->
            val offer = offers.firstOrNull { o -> o.promoCode?.lowercase(Locale.getDefault()) == promo.lowercase(Locale.getDefault()) }
            if (offer == null) {
                progressView.hideProgress()
                context.showDialogFor(R.string.error_special_offer_promo_not_found) { it.addOkButton { } }
                return@loadSpecialOffers
            }
            // A local error stops the flow before any online check.
            val error = specialOfferManager.checkOfferError(offer, isPickup, totalSum)
            if (error == null) {
                specialOfferChecker.checkOnline(offer, progressView) { isSuccess, throwable ->
                    progressView.hideProgress()

                    // This error shadows the local one; the online result is read from the offer
                    // after the check, and null or NONE both count as no error.
                    val error = offer.onlineOfferError
                    if (error == null || error == SpecialOfferError.NONE) {
                        handlePromoResult(offer, isSuccess, throwable)
                    } else {
                        showOfferError(offer, error)
                    }
                }
            } else {
                showOfferError(offer, error)
                progressView.hideProgress()
            }
        }
    }

    private fun showOfferError(offer: SpecialOffer, error: SpecialOfferError) {
        val errorMsg = specialOfferManager.getErrorMessage(offer, error)
        // When the manager has no message for this error, nothing is shown.
        if (errorMsg != null)
            showTextDialog(errorMsg) { it.addOkButton { } }
    }

    private fun handlePromoResult(offer: SpecialOffer, isSuccess: Boolean, throwable: Throwable?) {
        // A connection failure is reported before the success flag is looked at.
        if (throwable is NoInternetException) {
            showScreenDialog(R.string.error_loading) { it.addOkButton { } }
            return
        }

        if (!isSuccess) {
            showScreenDialog(R.string.error_special_offer_promo_expired) { it.addOkButton { } }
            return
        }

        // The offer is marked and added to the basket only after the online check succeeds.
        offer.setOfferPromoWork(true)
        basket.addOffer(offer)
        val activity = this@BasketFragment.context as? BaseActivity
        // The free-item step runs only when the context is a BaseActivity; if it is not, or the
        // step returns false, the plain added dialog shows instead.
        val work = activity != null && specialOfferManager.applyFreeItemOffer(activity, offer)
        if (!work)
            showScreenDialog(R.string.special_offer_promo_code_added) { it.addOkButton { } }
    }

    companion object {

        /**
         * Shared by every offer load in this fragment so onDestroyView can cancel them together.
         */
        private const val SPECIAL_OFFERS_TAG = "BasketFragment"

        /**
         * Takes no arguments; the fragment reads all its state from the basket and preferences.
         */
        fun newBasketFragment(): BasketFragment = BasketFragment()

    }
}
