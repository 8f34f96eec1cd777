/*
 * Displays the informing special offers as a list of sales, with an empty-state image,
 * swipe-to-refresh and a separate progress view. Data comes from DeductionsRequest through
 * norneNoController. On start it loads only when the adapter is empty: it first shows any cached
 * deductions, then requests fresh ones. A swipe reloads without the cache. Cached and loaded
 * results both go through showInformingOffers and updateSales, which toggle the empty view and
 * keep each sale's detail state by id. The layout manager is rebuilt after configuration changes
 * and dropped when the view is destroyed.
 */
package app.sales.fragment

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.data.model.Deductions
import app.offers.adapter.SalesAdapter
import app.ui.base2.BaseContentFragment
import app.ui.helpers.getAccentColor
import app.ui.helpers.getThemeColor
import app.ui.helpers.hide
import app.ui.helpers.isAdapterEmpty
import app.ui.helpers.show
import c.h.a.a.b_2
import com.norneno.data.dto.sale.Sale
import com.norneno.data.dto.specialOffers.SpecialOffer
import com.norneno.domain.cache.memory.getCachedDeductions
import com.norneno.domain.network.request.DataRequestImpl
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.injection.component.AppComponent
import com.norneno.domain.requests.DeductionsRequest
import com.norneno.presentation.base.view.ProgressView
import com.norneno.presentation.base.view.layoutManager.FSStaggeredGridLayoutManager
import kz.NorneNo.KaragandaRayan.R

class SalesFragment : BaseContentFragment(), ProgressView {

    private val salesAdapter by lazy { SalesAdapter() }

    /**
     * Set in onViewCreated; every method touching it assumes the view has been created.
     */
    private lateinit var salesRecyclerView: RecyclerView
    private lateinit var emptyView: ImageView
    private var salesView: SwipeRefreshLayout? = null
    private var progressView: View? = null

    /**
     * Replaced on each setupRecyclerView call and set to null in onDestroyView.
     */
    private var layoutManager: FSStaggeredGridLayoutManager? = null

    override fun injectComponent(component: AppComponent) {

        component.inject(this)
    }

    override fun getTitleResId(context: Context): Int {
        return R.string.title_sales
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_sales, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        salesRecyclerView = view.findViewById(R.id.sales_recyclerView)
        setupRecyclerView()

        emptyView = view.findViewById(R.id.empty_view_sales)
        emptyView.setImageDrawable(createEmptyDrawable())

        progressView = view.findViewById(R.id.progress_view)
        salesView = view.findViewById(R.id.sales_view_refresh)
        salesView?.setColorSchemeColors(getAccentColor(context))
        // A swipe calls loadSales with cache false, so cached deductions are not shown first and
        // the progress view is handed to the request.
        salesView?.setOnRefreshListener { loadSales(false) }
    }

    private fun createEmptyDrawable(): Drawable {
        // Both colors come from theme attributes, so the empty image follows the current theme.
        val pathColorMain = getThemeColor(context, R.attr.colorEmptyIconMain)
        val pathColorLight = getThemeColor(context, R.attr.colorEmptyIconLight)
        // Each named vector path is given one of the two theme colors; path_5 alone takes the
        // light color.
        return b_2(context, R.drawable.empty_sales).also { drawable ->
            drawable.a("path_1").a(pathColorMain)
            drawable.a("path_2").a(pathColorMain)
            drawable.a("path_3").b(pathColorMain)
            drawable.a("path_4").a(pathColorMain)
            drawable.a("path_5").b(pathColorLight)
        }
    }

    private fun setupRecyclerView() {
        // These guards matter because this method also runs from a delayed post in
        // onConfigurationChanged, which may fire after the view or fragment is gone.
        if (view == null) return
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) return

        layoutManager = FSStaggeredGridLayoutManager(context, 1)
        // Adapter and layout manager are cleared before being set again, so the list is reattached
        // to the same adapter with a fresh one-column layout manager.
        salesRecyclerView.adapter = null
        salesRecyclerView.layoutManager = null

        salesRecyclerView.adapter = salesAdapter
        salesRecyclerView.layoutManager = layoutManager
    }

    override fun onStart() {
        super.onStart()
        // Returning to the screen with items already shown does not reload; only an empty adapter
        // triggers loadSales.
        if (isAdapterEmpty(salesAdapter)) {
            loadSales()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The rebuild is posted on the RecyclerView with a 50 ms delay, so it runs after this
        // configuration callback returns.
        salesRecyclerView.postDelayed({ setupRecyclerView() }, 50)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        layoutManager = null
    }

    fun loadSales(cache: Boolean = true) {
        // With cached deductions, they are shown at once and onLoad gets null, so no progress view
        // is used. Without them, this fragment is handed to onLoad as the ProgressView. Example:
        // on a cold start with an empty cache, the fragment is passed.
        var isShowProgress = true
        if (cache) {
            val deductions = getCachedDeductions()
            if (deductions != null) {
                isShowProgress = false
                showInformingOffers(deductions)
            }
        }

        val request = DeductionsRequest()

        val callBack = DataRequestImpl<Deductions>(requireCallbacks())

        if (isShowProgress) {
            callBack.onLoad(this)
        } else {
            callBack.onLoad(null)
        }

        // Only NoInternetException is handled here, by showing the empty image; other error types
        // get no handling in this callback.
        callBack.onError {
            if (it is NoInternetException) {
                onNoInternet()
            }
        }

        callBack.onSuccess {
            onSalesLoaded(it)
        }

        // The same cache flag goes to the controller, so a swipe refresh passes false there too.
        norneNoController.execute(request, callBack, cache)
    }

    private fun showEmptyView() {

        salesRecyclerView.hide()
        emptyView.show()
    }

    private fun onNoInternet() {

        showEmptyView()
    }

    private fun onSalesLoaded(deductions: Deductions) {
        showInformingOffers(deductions)
    }

    private fun showInformingOffers(deductions: Deductions) {
        // Null specialOffers yields null sales and therefore the empty view. Offers that are not
        // informing are dropped, and each kept offer is wrapped in a Sale.
        var sales = deductions.specialOffers?.filter { s: SpecialOffer -> s.isInforming }?.map { specialOffer -> Sale(specialOffer) }
        updateSales(sales)
    }

    private fun updateSales(sales: List<Sale>?) {
        // A null or empty list shows the empty image; otherwise the image is hidden and the list
        // is shown.
        if ((sales == null) || sales.isEmpty()) {
            showEmptyView()
        } else { emptyView.hide(); salesRecyclerView.show() }

        // Carries over isShowDetail from the current adapter item with the same id. Example: if
        // old sale id 7 was expanded and the new list contains id 7, it stays expanded; new ids
        // keep their default.
        sales?.let { list ->
            val oldList = salesAdapter.items
            list.forEach { item ->
                oldList.firstOrNull { it.id == item.id }?.let {
                    item.isShowDetail = it.isShowDetail
                }
            }
        }

        // Runs after the state copy, so the adapter receives sales that already hold the
        // carried-over detail flags.
        salesAdapter.updateItems(sales)
    }

    companion object {
        fun newInstance(): SalesFragment {
            return SalesFragment()
        }
    }

    override fun showProgress() {
        // The separate progress view appears only when the swipe spinner is not already running,
        // so a pull-to-refresh shows a single indicator.
        if (salesView?.isRefreshing == false) {
            progressView?.show()
        }
    }

    override fun hideProgress() {
        // Stops the swipe spinner if it is running and hides the progress view, covering both ways
        // a load can be started.
        if (salesView?.isRefreshing == true) {
            salesView?.isRefreshing = false
        }
        progressView?.hide()
    }
}
