/*
 * Contract between the menu presenter and its screen. It covers refresh and retry callbacks,
 * search visibility with a change listener, loading, content and error states on top of
 * ProgressView, and filling the category list, banner, labels, menu info, adapters and basket
 * button.
 */
package com.norneno.presentation.feature.menu.view

import androidx.recyclerview.widget.RecyclerView
import app.client.ui.feature.menu.adapter.MenuAdapter
import app.ui.screens.features.info.model.MenuInfo
import app.ui.screens.features.offers.banner.Banner
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Label
import com.norneno.domain.Basket
import com.norneno.domain.location.repository.LocationRepository
import com.norneno.presentation.base.view.ProgressView

interface MenuView : ProgressView {
    fun setCart(cart: Basket)

    fun setSearchVisible(visible: Boolean)
    fun setSearchVisibilityListener(listener: (Boolean) -> Unit)
    val isSearchVisible: Boolean

    fun refreshData()
    fun setOnRefreshListener(listener: () -> Unit)
    fun setOnRetryListener(listener: () -> Unit)
    val header: HeaderMenuView
    val hasItems: Boolean

    val isLoading: Boolean
    fun scrollToTop()

    fun showContent()

    fun showFood(food: Food?)

    fun setBanner(banner: Banner)

    fun setMenuInfo(info: MenuInfo)

    fun setLabels(labels: List<Label>)

    fun showError()

    /**
     * Callers that omit animate get animated updates. Kotlin forbids overrides from redeclaring a
     * default, so this default applies to every implementation.
     */
    fun updateItems(items: List<CategoryFood>, animate: Boolean = true)

    fun showFoodItems(listener: FoodItemView.Listener, categories: List<CategoryFood>, location: LocationRepository, cart: Basket)

    fun setRefresh(enable: Boolean)

    fun setMenuAdapter(adapter: MenuAdapter)
    fun setOffersAdapter(adapter: RecyclerView.Adapter<*>)
    fun setOnBasketClickListener(listener: () -> Unit)
}
