/*
 * Builds the menu screen's list by joining three adapters: a labels row, an offers row and the
 * menu adapter, so the labels and offers scroll as the first rows. The two header rows appear and
 * disappear through SingleViewAdapter.setShown: setLabels drives the labels row, and an observer
 * on the offers adapter drives the offers row. The screen drives loading. showProgress picks the
 * centred progress or the pull-to-refresh indicator depending on whether the menu has items, and
 * hideProgress clears both and shows the error view when the list is empty. setCart updates the
 * basket button and rebuilds the delivery header from DeliveryConditions. Search text filters the
 * menu adapter.
 */
package com.norneno.presentation.feature.menu.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.client.ui.feature.menu.adapter.MenuAdapter
import app.feature.headermenu.HeaderMenuModel
import app.ui.helpers.addTextChangeListener
import app.ui.helpers.dpToPx
import app.ui.helpers.formatWithTemplate
import app.ui.helpers.getAccentColor
import app.ui.helpers.hide
import app.ui.helpers.hideKeyboard
import app.ui.helpers.removeFromParent
import app.ui.helpers.setVisible
import app.ui.helpers.show
import app.ui.helpers.showKeyboard
import app.ui.labels.LabelAdapter
import app.ui.screens.features.info.model.MenuInfo
import app.ui.screens.features.offers.banner.Banner
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Label
import com.norneno.domain.Basket
import com.norneno.domain.location.repository.LocationRepository
import com.norneno.domain.offers.BonusCalculator
import com.norneno.domain.offers.DeliveryConditions
import kz.NorneNo.KaragandaRayan.R

/**
 * Root view of the menu screen (R.layout.fragment_menu): search field, pull-to-refresh list with
 * the labels row and the offers carousel above the categories, loading and error states, and the
 * basket button with the item count and total.
 */
class MenuViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), MenuView {

    /**
     * Created here and exposed to the screen; setCart binds it again on every cart update.
     */
    override val header: HeaderMenuView = HeaderMenuView(context)

    private val searchContainer: View
    private val searchInput: EditText
    private val refreshLayout: SwipeRefreshLayout
    private val list: RecyclerView
    private val basketButton: View
    private val basketCount: TextView
    private val basketTotal: TextView
    private val progress: View
    private val errorView: View

    private val labelAdapter = LabelAdapter()
    /**
     * A plain horizontal list shown as a single row of the main list. It stays hidden until
     * setLabels receives a non-empty list, because SingleViewAdapter starts with no row.
     */
    private val labelsRow = RecyclerView(context)
    private val labelsRowAdapter = SingleViewAdapter(labelsRow)
    private val offersRow = RecyclerView(context)
    private val offersRowAdapter = SingleViewAdapter(offersRow)
    /**
     * Kept so that its observer can be unregistered when a different offers adapter is set.
     */
    private var offersAdapter: RecyclerView.Adapter<*>? = null
    private var menuAdapter: MenuAdapter? = null

    private var searchVisibilityListener: ((Boolean) -> Unit)? = null
    private var refreshListener: (() -> Unit)? = null
    private var retryListener: (() -> Unit)? = null
    /**
     * Set by showProgress and cleared by hideProgress; the other state methods leave it unchanged.
     */
    private var loading = false

    /**
     * Inserts, removals and full changes can change how many offers there are, so each one decides
     * again whether the offers row is shown.
     */
    private val offersObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = updateOffersRow()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = updateOffersRow()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = updateOffersRow()
    }

    init {
        View.inflate(context, R.layout.view_menu_content, this)
        searchContainer = findViewById(R.id.menu_search_container)
        searchInput = findViewById(R.id.menu_search_input)
        refreshLayout = findViewById(R.id.menu_refresh)
        list = findViewById(R.id.menu_list)
        basketButton = findViewById(R.id.menu_basket_button)
        basketCount = findViewById(R.id.menu_basket_count)
        basketTotal = findViewById(R.id.menu_basket_total)
        progress = findViewById(R.id.menu_progress)
        errorView = findViewById(R.id.menu_error)

        list.layoutManager = LinearLayoutManager(context)
        labelsRow.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        labelsRow.adapter = labelAdapter
        val rowPadding = context.dpToPx(8)
        labelsRow.setPadding(rowPadding, 0, rowPadding, rowPadding)
        labelsRow.clipToPadding = false
        offersRow.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        offersRow.setPadding(0, 0, 0, rowPadding)

        refreshLayout.setColorSchemeColors(context.getAccentColor())
        refreshLayout.setOnRefreshListener {
            val listener = refreshListener
            // The swipe gesture has already started the spinner. With no refresh listener it is
            // stopped at once, because nothing else would stop it; otherwise it runs until
            // setRefresh(false) or hideProgress.
            if (listener == null) refreshLayout.isRefreshing = false else listener()
        }
        findViewById<View>(R.id.menu_error_retry).setOnClickListener {
            // Without its own retry action the screen reloads as on pull-to-refresh.
            (retryListener ?: refreshListener)?.invoke()
        }
        // Each edit filters the menu adapter; before setMenuAdapter, typing filters nothing.
        searchInput.addTextChangeListener { menuAdapter?.filter(it) }
        findViewById<View>(R.id.menu_search_close).setOnClickListener { setSearchVisible(false) }
    }

    override val isSearchVisible: Boolean
        get() = searchContainer.visibility == View.VISIBLE

    /**
     * A missing adapter counts as no items. Before setMenuAdapter, showProgress therefore uses the
     * centred progress and hideProgress shows the error view.
     */
    override val hasItems: Boolean
        get() = menuAdapter?.isEmpty() == false

    override val isLoading: Boolean
        get() = loading

    override fun setMenuAdapter(adapter: MenuAdapter) {
        // Setting the same adapter again is skipped once the list has one, so the list is not
        // given a new ConcatAdapter and its rows are not rebuilt.
        if (menuAdapter === adapter && list.adapter != null) return
        menuAdapter = adapter
        // The order sets the positions: the labels row is at 0 when shown, the offers row comes
        // next, then the menu items.
        list.adapter = ConcatAdapter(labelsRowAdapter, offersRowAdapter, adapter)
    }

    override fun setOffersAdapter(adapter: RecyclerView.Adapter<*>) {
        if (offersAdapter === adapter) return
        // The observer moves off the old adapter first, so later changes to that adapter can no
        // longer toggle the offers row.
        offersAdapter?.unregisterAdapterDataObserver(offersObserver)
        offersAdapter = adapter
        offersRow.adapter = adapter
        adapter.registerAdapterDataObserver(offersObserver)
        // Registering an observer does not report the current items, so the row's visibility is
        // decided here for the adapter's present count.
        updateOffersRow()
    }

    override fun setOnBasketClickListener(listener: () -> Unit) {
        basketButton.setOnClickListener { listener() }
    }

    override fun setCart(cart: Basket) {
        // Sums the quantities, not the lines: two lines with counts 2 and 3 give 5. The button is
        // hidden while the sum is zero.
        val count = cart.items.sumOf { it.count }
        basketButton.setVisible(count > 0)
        basketCount.text = context.getString(R.string.menu_basket_count, count)
        // The sum of the items after discounts; delivery is added at checkout.
        basketTotal.text = BonusCalculator.payableTotal(cart, applyDelivery = false).formatWithTemplate()
        // The header rows depend on pickup versus delivery, so the header is rebuilt from the
        // cart's mode.
        header.bind(createHeaderModel(cart.isPickup))
    }

    override fun setSearchVisible(visible: Boolean) {
        // Asking for the current state changes nothing and does not call the visibility listener a
        // second time.
        if (visible == isSearchVisible) return
        if (visible) {
            searchContainer.show()
            searchInput.requestFocus()
            searchInput.showKeyboard()
        } else {
            searchInput.hideKeyboard()
            // Both the text and the filter are cleared, so the next search starts from the full
            // menu.
            searchInput.setText("")
            menuAdapter?.filter("")
            searchContainer.hide()
        }
        // The listener learns the new state after the views have already changed.
        searchVisibilityListener?.invoke(visible)
    }

    override fun setSearchVisibilityListener(listener: (Boolean) -> Unit) {
        searchVisibilityListener = listener
    }

    override fun refreshData() {
        menuAdapter?.refreshFood(null)
    }

    override fun setOnRefreshListener(listener: () -> Unit) {
        refreshListener = listener
    }

    override fun setOnRetryListener(listener: () -> Unit) {
        retryListener = listener
    }

    /**
     * Closes the opened category as well, so the whole tree is folded when the list returns to the
     * top.
     */
    override fun scrollToTop() {
        menuAdapter?.collapseAll()
        list.scrollToPosition(0)
    }

    override fun showContent() {
        errorView.hide()
        progress.hide()
        // Leaves the loading flag and the pull-to-refresh indicator as they are.
        refreshLayout.show()
    }

    override fun showFood(food: Food?) {
        menuAdapter?.refreshFood(food)
    }

    /**
     * The menu screen has no banner slot; nothing in the program sends one.
     */
    override fun setBanner(banner: Banner) {
    }

    /**
     * Menu information is shown by the header popup, which reads the delivery conditions itself.
     */
    override fun setMenuInfo(info: MenuInfo) {
    }

    override fun setLabels(labels: List<Label>) {
        // toList hands the adapter its own copy, so later changes to the caller's list do not
        // reach it.
        labelAdapter.setItems(labels.toList())
        // An empty list removes the labels row from the main list.
        labelsRowAdapter.setShown(labels.isNotEmpty())
    }

    /**
     * The error state with its retry button, laid over the list; the screen decides when a shown
     * menu is kept instead (showContent).
     */
    override fun showError() {
        // Does not clear the loading flag or the pull-to-refresh indicator.
        progress.hide()
        errorView.show()
    }

    override fun updateItems(items: List<CategoryFood>, animate: Boolean) {
        menuAdapter?.setItems(items, animate)
    }

    override fun showFoodItems(listener: FoodItemView.Listener, categories: List<CategoryFood>, location: LocationRepository, cart: Basket) {
        setCart(cart)
        // The first fill of the list is applied without animation.
        updateItems(categories, false)
    }

    override fun setRefresh(enable: Boolean) {
        refreshLayout.isRefreshing = enable
    }

    /**
     * A first load shows the centred progress; a reload over a shown menu uses the pull-to-refresh
     * indicator.
     */
    override fun showProgress() {
        loading = true
        errorView.hide()
        // For example, a reload after the menu is shown uses the swipe indicator, while a first
        // start, with no items or no adapter, shows the centred progress.
        if (hasItems) {
            refreshLayout.isRefreshing = true
        } else {
            progress.show()
        }
    }

    /**
     * The screen ends a load once its own step is done (applying the offers and the menu, or
     * handling the error); only an empty list then shows the error state with its retry button.
     */
    override fun hideProgress() {
        loading = false
        progress.hide()
        refreshLayout.isRefreshing = false
        // For example, a failed first load leaves the list empty and shows the error view, while a
        // failed reload keeps the shown menu.
        if (!hasItems) errorView.show()
    }

    override fun onDetachedFromWindow() {
        // Hides the keyboard while the view is still attached, so it does not stay open after the
        // screen is gone.
        searchInput.hideKeyboard()
        super.onDetachedFromWindow()
    }

    private fun updateOffersRow() {
        // With no offers adapter the count is treated as zero and the row is hidden.
        offersRowAdapter.setShown((offersAdapter?.itemCount ?: 0) > 0)
    }

    private fun createHeaderModel(isPickup: Boolean): HeaderMenuModel {
        // A delivery time of 0 or less gives no time text and no time row. For pickup, the time,
        // cost and free-delivery rows are all turned off. For example, deliveryTime = 40 with
        // delivery shows the time row built from 40.
        val deliveryTime = DeliveryConditions.deliveryTime
        return HeaderMenuModel(
            minSum = DeliveryConditions.minOrderSum,
            isPickup = isPickup,
            time = if (deliveryTime > 0) context.getString(R.string.menu_header_time_value, deliveryTime) else null,
            isShowTime = !isPickup && deliveryTime > 0,
            deliveryCost = DeliveryConditions.deliveryCost.formatWithTemplate(),
            isShowingDeliveryCost = !isPickup && DeliveryConditions.isDeliveryPaid,
            minSumFreeDelivery = DeliveryConditions.minSumFreeDelivery,
            isShowingMinFDeliveryCost = !isPickup && DeliveryConditions.minSumFreeDelivery > 0
        )
    }

    /**
     * Shows one given view as a single list row, or no row at all, so headers scroll with the menu.
     */
    private class SingleViewAdapter(private val view: View) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Starts false, so the row is absent until setShown(true).
         */
        private var shown = false

        fun setShown(value: Boolean) {
            // Skipping unchanged values keeps the notifications in line with getItemCount;
            // inserting twice would report two rows while the count stays 1.
            if (shown == value) return
            shown = value
            // Position 0 is the only possible one, because the adapter holds at most one row.
            if (value) notifyItemInserted(0) else notifyItemRemoved(0)
        }

        override fun getItemCount(): Int = if (shown) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The same view instance backs every holder, and a view can have only one parent, so
            // it is detached from any earlier one first.
            view.removeFromParent()
            // RecyclerView children need RecyclerView.LayoutParams; the row spans the full width
            // and wraps its height.
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return object : RecyclerView.ViewHolder(view) {}
        }

        /**
         * Nothing to bind: the wrapped view is filled through its own adapter, not by position.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        }
    }
}
