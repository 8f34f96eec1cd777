/*
 * Shows the food menu screen, filling it from a stored menu at once and then from a fresh request
 * whose result is saved, checked against special offers and mapped into categories, labels and the
 * basket. The request path runs loadMenu, then saveMenu, then the offer manager's
 * checkOffersOnline and applyOffers, and finally applyMenu. Item taps come through
 * FoodItemListener, which refuses changes while `loading` is set, then edits the basket and
 * re-applies offers. The toolbar items' visibility follows the adapter's selection mode, the
 * search bar and the loading state.
 */
package app.menu.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import app.client.data.model.menu.MenuModel
import app.storage.AppConfig
import app.storage.SettingsPrefs
import app.ui.helpers.DrawableResources
import app.ui.helpers.getThemeColor
import app.ui.helpers.loadTintedDrawable
import app.ui.helpers.roundToPlaces
import app.ui.helpers.showChildFragmentDialog
import app.ui.helpers.showDialogFor
import app.ui.helpers.showMessage
import app.ui.helpers.showScreenDialog
import app.analytics.events.Analytics
import app.ui.dialog.addOkButton
import app.ui.base2.BaseContentFragment
import app.client.ui.feature.main.MenuHost
import app.client.ui.feature.main.mapper.MenuMapper
import app.client.ui.feature.menu.adapter.MenuAdapter
import app.offers.adapter.SpecialOffersAdapter
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Label
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.settings.isEnable
import com.norneno.data.dto.settings.isOnlyWork
import com.norneno.data.dto.specialOffers.SpecialOffer
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.injection.component.AppComponent
import com.norneno.domain.network.request.DataRequestImpl
import com.norneno.domain.offers.AuthChecker
import com.norneno.domain.offers.DeliveryConditions
import com.norneno.domain.offers.ErrorLogger
import com.norneno.domain.offers.SpecialOffersManager
import com.norneno.domain.offers.builder.MenuBuilder
import com.norneno.domain.offers.builder.MenuCounts
import com.norneno.domain.location.repository.LocationRepository
import com.norneno.domain.requests.LoadMenuRequest
import com.norneno.domain.storage.menu.MenuStorage
import com.norneno.presentation.base.view.expandable.callback.AdapterCallback
import com.norneno.presentation.base.view.expandable.position.MenuPosition
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.menu.view.FoodItemView
import com.norneno.presentation.feature.menu.view.HeaderMenuView
import com.norneno.presentation.feature.menu.view.MenuView
import com.norneno.presentation.feature.menu.view.SpecialOfferView
import com.norneno.presentation.feature.modifiers.activity.ModifiersActivity
import javax.inject.Inject
import kz.NorneNo.KaragandaRayan.R

class MenuFragment : BaseContentFragment(), MenuHost {

    companion object {
        /**
         * Returns a new fragment with no arguments.
         */
        fun newInstance() = MenuFragment()
    }

    @Inject
    lateinit var favoriteRepository: LocationRepository
    @Inject
    lateinit var specialOfferManager: SpecialOffersManager

    private var menuView: MenuView? = null
    private var headerView: HeaderMenuView? = null
    private var offerView: SpecialOfferView? = null
    /**
     * Set when the header popup or an offer dialog opens; hideOfferRunnable clears it 300 ms
     * later, not when the dialog closes, so a second tap inside that window is ignored.
     */
    private var offerShown: Boolean = false
    /**
     * Created on first use and kept for the life of the fragment instance, so a recreated view
     * reuses the same adapter and its items.
     */
    private val offerAdapter by lazy { SpecialOffersAdapter() }
    private lateinit var adapterListener: FoodItemListener
    /**
     * Both lateinit fields are set in onCreate; onCreateOptionsMenu, onViewCreated and
     * onBackPressed read them, so they rely on onCreate having run first.
     */
    private lateinit var menuAdapter: MenuAdapter
    private var menuAdapterCallback: AdapterCallback? = null
    private var hideAllItem: MenuItem? = null
    private var infoItem: MenuItem? = null
    /**
     * Cleared and refilled in place by buildMenu and applyMenu rather than replaced; loadMenu also
     * uses its emptiness to decide whether a load blocks item taps.
     */
    private val categories = mutableListOf<CategoryFood>()
    private val labels = mutableListOf<Label>()
    /**
     * Never reset, so at most one shop-closed dialog is shown per fragment instance.
     */
    private var dialogShown = false
    private val menuCounts = MenuCounts()
    /**
     * True only during a load that started with no categories; checkMenuUpdating reads it to block
     * basket and favorite changes.
     */
    private var loading = false
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    private val handler = Handler()
    private val hideOfferRunnable = Runnable { offerShown = false }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the options menu callbacks below are not called.
        setHasOptionsMenu(true)
        // Favorites are loaded before the adapter is built because the adapter is given the
        // repository.
        favoriteRepository.load()
        adapterListener = FoodItemListener()
        menuAdapter = MenuAdapter(adapterListener, favoriteRepository, basket)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu, menu)
        hideAllItem = menu.findItem(R.id.action_hide_all)
        val tintColor = getThemeColor(context, R.attr.colorToolbarIcon)
        hideAllItem?.icon = loadTintedDrawable(context, R.drawable.ic_categorycut, tintColor)
        // The toolbar menu can be created after the adapter has entered selection mode, so
        // hide-all visibility is restored from the adapter here.
        setHideAllVisible(menuAdapter.isSelectionMode)
        infoItem = menu.findItem(R.id.action_info)
        infoItem?.icon = loadTintedDrawable(context, R.drawable.ic_delivery_info, tintColor)
        updateInfoItemVisibility()
        menu.findItem(R.id.action_search)?.let { item ->
            item.icon = loadTintedDrawable(context, R.drawable.ic_action_search, tintColor)
            // Returning true consumes the click, so onOptionsItemSelected never sees the search
            // item.
            item.setOnMenuItemClickListener {
                menuView?.setSearchVisible(true)
                true
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    private fun setHideAllVisible(visible: Boolean?) {
        // A null visibility is ignored; a missing toolbar item is logged instead of thrown,
        // because adapter callbacks can arrive before onCreateOptionsMenu has run.
        visible ?: return
        hideAllItem ?: run {
            ErrorLogger.log(IllegalStateException("setVisible $visible hideAllItem == null"))
            return
        }

        hideAllItem?.isVisible = visible
    }

    override fun onDestroyView() {
        super.onDestroyView()
        menuAdapterCallback = null
        menuView = null
        favoriteRepository.setListener(null)
        // The tag matches the one passed to checkOffersOnline and applyOffers in this class.
        specialOfferManager.cancelCallbacks("MenuFragment")
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.action_hide_all -> {
            hideAllFoods()
            true
        }
        R.id.action_info -> {
            showHeaderPopup()
            true
        }
        else -> false
    }

    /**
     * Only scrolls up, hides the toolbar item and tracks the event; this code does not change the
     * adapter's selection mode itself.
     */
    private fun hideAllFoods() {
        menuView?.scrollToTop()
        setHideAllVisible(false)
        Analytics.trackHideAll()
    }

    private fun showHeaderPopup() {
        if (offerShown) return
        headerView?.let {
            showChildFragmentDialog(it)
            offerShown = true
            handler.postDelayed(hideOfferRunnable, 300)
        }
    }

    private fun updateInfoItemVisibility() {
        infoItem?.let { item ->
            val visible = SettingsPrefs.isOffersInline() && menuView?.isLoading == false
            item.isVisible = visible
        }
    }

    private fun buildMenu() {
        MenuStorage.load()?.let { menuModel ->
            val menuFood = MenuBuilder().build(menuModel.foods!!, menuModel.categories!!, favoriteRepository.favorites)
            categories.clear()
            categories.addAll(menuFood.categories)
            menuView?.updateItems(categories, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each change in favorites rebuilds the category list from the stored menu; the listener
        // is removed in onDestroyView.
        favoriteRepository.setListener {
            buildMenu()
        }

        // The layout root must be a MenuView, or this cast throws.
        menuView = view as MenuView
        headerView = menuView?.header

        // The adapter reports showing and hiding through this callback, which drives the hide-all
        // toolbar item.
        menuAdapterCallback = object : AdapterCallback {
            override fun onShow() {
                setHideAllVisible(true)
            }

            override fun onHide() {
                setHideAllVisible(false)
            }
        }

        menuAdapter.callback = menuAdapterCallback

        menuView?.let { v ->
            v.setMenuAdapter(menuAdapter)
            v.setOffersAdapter(offerAdapter)
            offerAdapter.onItemClickListener = ::showOfferDialog
            v.updateItems(categories)
            v.setLabels(labels)
            v.showFoodItems(adapterListener, categories, favoriteRepository, basket)
            v.setOnBasketClickListener {
                activityCallbacks?.navigate(MenuTypeItem.BASKET)
            }
            v.setOnRefreshListener {
                // Pull-to-refresh loads with refreshState false, so the request's forceUpdate is
                // off, while onStart uses the default true.
                loadMenu(false)
            }
            v.setSearchVisibilityListener { visible ->
                if (visible) {
                    setHideAllVisible(false)
                    requireCallbacks().supportActionBar?.hide()
                } else {
                    setHideAllVisible(menuAdapter.isSelectionMode)
                    requireCallbacks().supportActionBar?.show()
                }
            }
        }

        checkShopStatus()
        // A stored menu is shown at once; onStart then starts a fresh load.
        MenuStorage.load()?.let { applyMenu(it) }

    }

    private fun showOfferDialog(item: SpecialOffer) {
        if (offerShown) return
        // A single SpecialOfferView is created once and rebound to each offer tapped.
        if (offerView == null) {
            offerView = SpecialOfferView(context)
        }
        offerView?.let {
            it.bind(item)
            showChildFragmentDialog(it)
            offerShown = true
            handler.postDelayed(hideOfferRunnable, 300)
        }
    }

    override fun onBackPressed(): Boolean {
        // Back closes search first, then leaves selection mode, and returns false otherwise so the
        // host handles it.
        if (menuView?.isSearchVisible == true) {
            menuView?.setSearchVisible(false)
            return true
        }
        return if (menuAdapter.isSelectionMode) {
            hideAllFoods()
            true
        } else {
            false
        }
    }

    override fun onStart() {
        super.onStart()
        menuView?.setRefresh(false)
        // A load starts each time the fragment starts, with forceUpdate on.
        loadMenu()
        menuView?.setCart(basket)
    }

    override fun onStop() {
        super.onStop()
        // Clears the flag so a pending first load no longer blocks taps; the next onStart sets it
        // again through loadMenu.
        loading = false
    }

    override fun getTitleResId(context: Context): Int = DrawableResources.fromFieldOfActivity(SettingsPrefs.fieldOfActivity)

    override fun injectComponent(component: AppComponent) {
        component.inject(this)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_menu, container, false)

    private fun showOffersForFood(food: Food?) {
        // After offers are applied, food offers are reset, the cart is redrawn and the given food
        // is shown; a null food is passed after a decrement.
        specialOfferManager.applyOffers(basket.bonuses, basket.isPickup, "MenuFragment") {
            specialOfferManager.resetFoodOffers()
            menuView?.setCart(basket)
            menuView?.showFood(food)
        }
    }

    private fun addFood(food: Food?) {
        food ?: return

        // checkCanOrderNow returns null when no order can be taken now, so the whole block is
        // skipped after the message is shown.
        checkCanOrderNow() ?. let {
            // A food whose chosen parameter needs modifiers opens the modifiers screen instead of
            // being added directly.
            if (food.chosenParameter.isRequiredModifiers) {
                openModifiers(food)
            } else {
                // The rounded price is used only for the analytics event.
                val price = food.chosenParameter.cost.roundToPlaces()
                Analytics.trackAddItem(price, AppConfig.getCurrencyCode())

                food.incParameterCount()
                basket.updateFood(food)

                showOffersForFood(food)
            }
        }
    }

    private fun removeFood(food: Food?) {
        food ?: return

        checkCanOrderNow() ?. let {
            // A non-zero count is decremented. At zero with no modifiers the parameter is removed
            // from the basket by id. At zero with modifiers nothing happens.
            if (food.parameterCount != 0) {
                Analytics.trackRemoveItem()

                food.decParameterCount()
                basket.updateFood(food)
                showOffersForFood(null)
            } else if (food.chosenParameter.modifiersCount == 0) {
                Analytics.trackRemoveItem()

                basket.removeParameter(food.chosenParameterId)
                showOffersForFood(food)
            }
        }
    }

    private fun openModifiers(food: Food) {
        ModifiersActivity.start(this, food, 7528)
    }

    /**
     * Never returns false: null means ordering is not possible now and a message has already been
     * shown.
     */
    private fun checkCanOrderNow(): Boolean? {
        if (!AuthChecker.canOrderNow()) {
            showMessage()
            return null
        }
        return true
    }

    /**
     * Returns true, after showing a dialog with only an OK button, while a blocking load runs;
     * callers then abort the action.
     */
    private fun checkMenuUpdating(): Boolean {
        if (loading) {
            showScreenDialog(R.string.general_menu_updating) { d ->
                d.addOkButton {}
            }
            return true
        }
        return false
    }

    private fun addInitialFoods(menuModel: MenuModel) {
        // Runs only when the basket allows initial foods; applyMenu calls this only in demo mode.
        if (!basket.canAddInitialFoods()) return

        // Opens the first position at the grandparent level.
        menuAdapter.openAt(0, MenuPosition.GRANDPARENT)

        // The basket is updated even when the menu has no food at this position
        basket.updateFood(menuModel.foods?.getOrNull(0)?.also { food -> food.incParameterCount() })

        // Same as the first food, for the second food in the menu.
        basket.updateFood(menuModel.foods?.getOrNull(1)?.also { food -> food.incParameterCount() })

        menuView?.setSearchVisible(true)
        menuView?.setSearchVisible(false)
        showOffersForFood(null)
    }

    private fun checkShopStatus() {
        // Nothing is shown while district delivery is open.
        if (DeliveryConditions.isDistrictOpenAt()) return

        val pickupIsOpen = DeliveryConditions.isPickupOpen()
        val preOrderSettings = SettingsPrefs.getRegionalSettings()?.preOrderSettings
        // Pre-order counts as enabled only when it is enabled and isOnlyWork is false for the
        // regional settings.
        val preOrderEnable = isEnable(preOrderSettings) && !isOnlyWork(preOrderSettings)
        // Example: pickup open with pre-order gives the pickup pre-order message; pickup closed
        // with pre-order gives the pre-order dialog; pickup open without pre-order gives the
        // delivery-closed error; otherwise a plain message. Each branch sets or checks
        // dialogShown, so only the first dialog ever appears.
        when {
            pickupIsOpen && preOrderEnable -> {
                if (dialogShown) return
                dialogShown = true
                showMessage(R.string.dialog_close_and_enable_pre_order_pickup)
            }

            !pickupIsOpen && preOrderEnable -> showError(R.string.dialog_close_and_enable_pre_order)

            pickupIsOpen && !preOrderEnable -> showError(R.string.error_shop_delivery_closed)

            else -> {
                if (dialogShown) return
                dialogShown = true
                showMessage()
            }
        }
    }

    /**
     * Shares dialogShown with checkShopStatus, so it shows nothing once any shop dialog has
     * appeared.
     */
    private fun showError(@StringRes messageRes: Int) {
        if (dialogShown) return
        dialogShown = true
        context.showDialogFor(messageRes) { d ->
            d.addOkButton {}
        }
    }

    fun loadMenu(refreshState: Boolean = true) {
        // Example: with 0 categories loading becomes true and taps are blocked; with categories
        // already shown a reload leaves taps enabled.
        loading = categories.isEmpty()
        menuView?.showProgress()

        val foodRequest = LoadMenuRequest()

        val callback = DataRequestImpl<MenuModel>(requireCallbacks())
        callback.forceUpdate = refreshState
        callback.onError {
            if (it is NoInternetException) {
                // A missing connection falls back to existing content only when the view already
                // has items; every error clears loading and hides progress.
                menuView?.takeIf { it.hasItems }?.showContent()
            }
            loading = false
            menuView?.hideProgress()
        }
        callback.onSuccess { saveMenu(it) }

        norneNoController.execute(foodRequest, callback, refreshState)
    }

    private fun saveMenu(menu: MenuModel) {
        // Online parameters are merged into the model before it is stored, so the stored copy
        // includes them.
        SpecialOffersManager.mergeOnlineParameters(menu)
        MenuStorage.save(menu)

        // Loading is cleared and progress hidden only after the offer check and offer application
        // both call back.
        specialOfferManager.checkOffersOnline("MenuFragment") {
            specialOfferManager.applyOffers(basket.bonuses, basket.isPickup, "MenuFragment") {
                specialOfferManager.resetFoodOffers()
                applyMenu(menu)
                loading = false
                menuView?.hideProgress()
            }
        }
    }

    private fun applyMenu(menuModel: MenuModel) {
        // The mapper receives the basket and favorites, so the categories reflect the current
        // basket and favorite state.
        val menuFood = MenuMapper.map(menuModel, basket, favoriteRepository.favorites)
        menuCounts.update(menuFood.categories, basket.items, true)
        categories.clear()
        categories.addAll(menuFood.categories)

        // The basket is attached to the menu before the menu's offers are applied to it.
        basket.attachMenu(menuModel)
        basket.applyOffers(context, menuModel.offers ?: emptyList())

        menuView?.refreshData()
        labels.clear()
        menuModel.labels?.let { labels.addAll(it) }
        menuView?.setLabels(labels)
        menuView?.setCart(basket)
        menuView?.updateItems(categories)
        // Only offers marked as informing go to the offers strip.
        offerAdapter.setItems(menuModel.offers?.filter { it.isInforming })
        menuView?.showContent()

        // Hide-all is shown only in selection mode while search is closed.
        val showAll = menuAdapter.isSelectionMode && menuView?.isSearchVisible != true
        setHideAllVisible(showAll)
        updateInfoItemVisibility()
        (context as? MainActivity)?.refreshMenuState()

        // In demo mode every call here tries to add the initial foods; the basket check decides
        // whether they are added.
        if (SettingsPrefs.isDemoMode) {
            addInitialFoods(menuModel)
        }
    }

    /**
     * Inner class so it can reach the fragment's methods; every action first checks for a blocking
     * load.
     */
    private inner class FoodItemListener : FoodItemView.Listener {

        override fun onAdd(food: Food?) {
            if (checkMenuUpdating()) return
            addFood(food)
        }

        override fun onRemove(food: Food?) {
            if (checkMenuUpdating()) return
            removeFood(food)
        }

        override fun onOpenModifiers(food: Food?) {
            if (checkMenuUpdating()) return
            food ?: return
            openModifiers(food)
        }

        override fun onRemoveFavorite(menuId: Int): Boolean {
            if (checkMenuUpdating()) return false
            // The menu is rebuilt and the event tracked only when a favorite was actually removed.
            val removed = favoriteRepository.removeFavorite(menuId)
            if (removed) {
                Analytics.trackUnfavorite()
                buildMenu()
            }
            return removed
        }

        override fun onFavoriteClick(food: Food?): Boolean {
            if (checkMenuUpdating()) return false

            food ?: return false
            // Returns the new state: rebuild and tracking happen only when the food became a
            // favorite, so unfavoriting through this path does not rebuild the menu.
            val isFavorite = favoriteRepository.toggleFavorite(food.id)
            if (isFavorite) {
                Analytics.trackFavorite(food.chosenParameter.cost)
                buildMenu()
            }
            return isFavorite
        }
    }

}
