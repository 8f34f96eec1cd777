/*
 * Shows the bonus balance and a list of account movements, and asks its listeners for data instead
 * of loading it itself. Every load goes through onLoadBonuses with a count of movements.
 * loadBonuses restarts at one page, the scroll listener calls loadMore to ask for one page more,
 * and each answer in showBonuses replaces the whole list. requestedCount, hasMore and loadingMore
 * are shared by these paths, so only one extra page is asked for at a time. A tapped row asks
 * onLoadDetails for its movement, and showBonusDetails shows the first movement of that answer in
 * a dialog.
 */
package com.norneno.presentation.feature.bonus.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.network.responses.BonusesResponse
import app.ui.dialog.addOkButton
import app.ui.helpers.dpToPx
import app.ui.helpers.formatDecimal
import app.ui.helpers.getAccentColor
import app.ui.helpers.getThemeColor
import app.ui.helpers.hide
import app.ui.helpers.show
import app.ui.helpers.showDialog
import com.norneno.data.dto.bonuses.BonusTransaction
import com.norneno.domain.time.DateFormatter
import java.util.Locale
import kotlin.math.abs
import kz.NorneNo.KaragandaRayan.R

/**
 * Bonus balance and the account movements, newest first. Each load asks for the newest movements
 * up to a growing count, so scrolling to the end asks for one page more.
 */
class BonusViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), BonusView {

    companion object {
        /**
         * Step of the requested count: the first load asks for 20 movements, and each further page
         * adds 20 (40, 60…).
         */
        private const val PAGE_SIZE = 20
    }

    private val balanceView: TextView
    private val refreshLayout: SwipeRefreshLayout
    private val progress: View
    private val errorView: View
    private val adapter = TransactionsAdapter()
    /**
     * Formats movement dates as day.month.year hour:minute, both in the rows and in the detail
     * dialog.
     */
    private val dateFormat = DateFormatter("dd.MM.yyyy HH:mm", Locale.getDefault())

    private var onLoadBonuses: ((Int, Boolean, Boolean, Boolean) -> Unit)? = null
    private var onLoadDetails: ((Int, String?) -> Unit)? = null
    /**
     * Count sent with the latest request; showBonuses compares the size of the answer with it to
     * set hasMore.
     */
    private var requestedCount = PAGE_SIZE
    /**
     * False until the first answer arrives, so scrolling never asks for more before any data is
     * shown.
     */
    private var hasMore = false
    /**
     * Set while an extra page is loading, so further scrolling sends no second request; any
     * answer, error or new load clears it.
     */
    private var loadingMore = false

    init {
        View.inflate(context, R.layout.view_bonuses, this)
        balanceView = findViewById(R.id.bonuses_balance)
        refreshLayout = findViewById(R.id.bonuses_refresh)
        progress = findViewById(R.id.bonuses_progress)
        errorView = findViewById(R.id.bonuses_error)
        findViewById<Toolbar>(R.id.bonuses_toolbar).setNavigationOnClickListener { (context as? Activity)?.onBackPressed() }
        // Retry is a normal load, so it shows the full loading state rather than the swipe
        // spinner.
        findViewById<View>(R.id.bonuses_retry).setOnClickListener { loadBonuses(false) }

        refreshLayout.setColorSchemeColors(context.getAccentColor())
        refreshLayout.setOnRefreshListener { loadBonuses(true) }

        val list = findViewById<RecyclerView>(R.id.bonuses_list)
        val layoutManager = LinearLayoutManager(context)
        list.layoutManager = layoutManager
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only a downward scroll that reaches the last row asks for the next page. For
                // example, with 20 rows, position 19 visible and hasMore set, loadMore asks for
                // 40.
                if (dy > 0 && hasMore && !loadingMore && layoutManager.findLastVisibleItemPosition() >= adapter.itemCount - 1) {
                    loadMore()
                }
            }
        })
    }

    /**
     * Listener arguments: how many movements to load, whether to show the loading state, whether
     * it is a pull-to-refresh, whether it adds a page. The first page loads once the screen has
     * finished setting up, so its progress shows in this view.
     */
    fun setOnLoadBonuses(listener: (page: Int, showLoading: Boolean, refresh: Boolean, loadMore: Boolean) -> Unit) {
        onLoadBonuses = listener
        post { loadBonuses(false) }
    }

    /** Called with a tapped movement's type and number; the answer comes to showBonusDetails. */
    fun setOnLoadDetails(listener: (type: Int, number: String?) -> Unit) {
        onLoadDetails = listener
    }

    override fun isRefreshing(): Boolean = refreshLayout.isRefreshing

    override fun loadBonuses(refresh: Boolean) {
        // A new load starts over at the first page, so a pull-to-refresh or retry after scrolling
        // asks for 20 again.
        requestedCount = PAGE_SIZE
        loadingMore = false
        errorView.hide()
        // Pull-to-refresh has its own spinner, so the show-loading flag is the inverse of refresh.
        onLoadBonuses?.invoke(requestedCount, !refresh, refresh, false)
    }

    override fun showBonuses(response: BonusesResponse) {
        refreshLayout.isRefreshing = false
        loadingMore = false
        errorView.hide()
        balanceView.text = context.getString(R.string.bonuses_balance, formatDecimal(response.balance))
        // For example, 40 requested and 40 returned keeps hasMore true, while 35 returned means
        // the end is reached.
        val transactions = response.transactions
        // A full answer means older movements may follow.
        hasMore = transactions.size >= requestedCount
        // Each answer covers every movement up to requestedCount, so the list is replaced rather
        // than appended to.
        adapter.items = transactions.toList()
    }

    override fun showBonusDetails(response: BonusesResponse) {
        // Only the first movement of the details answer is shown, and an empty answer shows
        // nothing.
        response.transactions.firstOrNull()?.let { showTransaction(it) }
    }

    override fun showError() {
        refreshLayout.isRefreshing = false
        loadingMore = false
        progress.hide()
        // Movements already on screen stay visible after a failed refresh or page; the error view
        // appears only over an empty list.
        if (adapter.itemCount == 0) errorView.show()
    }

    override fun showProgress() {
        // During pull-to-refresh the swipe spinner is the only indicator.
        if (!refreshLayout.isRefreshing) progress.show()
    }

    override fun hideProgress() {
        progress.hide()
    }

    private fun loadMore() {
        loadingMore = true
        // The count grows instead of an offset being sent; for example, after two pages
        // requestedCount goes from 40 to 60.
        requestedCount += PAGE_SIZE
        onLoadBonuses?.invoke(requestedCount, false, false, true)
    }

    private fun showTransaction(transaction: BonusTransaction) {
        val lines = mutableListOf<String>()
        transaction.date?.let { lines += dateFormat.format(it) }
        // Empty descriptions and empty order ids add no line to the dialog.
        transaction.description?.takeIf { it.isNotEmpty() }?.let { lines += it }
        transaction.orderId?.takeIf { it.isNotEmpty() }?.let { lines += context.getString(R.string.bonuses_order, it) }
        showDialog(context, title = amountText(transaction.amount), message = lines.joinToString("\n")) { it.addOkButton { } }
    }

    /**
     * The sign comes from the amount and the digits from its absolute value: -150 gives a minus
     * sign followed by the formatted 150, and zero gets a plus.
     */
    private fun amountText(amount: Double): String = (if (amount < 0) "−" else "+") + formatDecimal(abs(amount))

    private inner class TransactionsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var items: List<BonusTransaction> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val context = parent.context
            val padding = context.dpToPx(16)
            val row = LinearLayout(context)
            row.orientation = LinearLayout.HORIZONTAL
            row.setPadding(padding, padding / 2, padding, padding / 2)
            row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val text = TextView(context)
            text.setTextColor(context.getThemeColor(R.attr.colorMainText))
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            // Zero width with weight 1 lets the text take whatever space the amount leaves.
            row.addView(text, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            val amount = TextView(context)
            amount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            row.addView(amount, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            val holder = object : RecyclerView.ViewHolder(row) {}
            // bindingAdapterPosition is -1 while the row is not bound, and getOrNull then drops
            // the tap.
            row.setOnClickListener { items.getOrNull(holder.bindingAdapterPosition)?.let { onLoadDetails?.invoke(it.type, it.id) } }
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val transaction = items[position]
            val row = holder.itemView as LinearLayout
            // Relies on the child order built in onCreateViewHolder: text first, amount second.
            val text = row.getChildAt(0) as TextView
            val amount = row.getChildAt(1) as TextView
            val date = transaction.date?.let { dateFormat.format(it) }
            text.text = listOfNotNull(date, transaction.description).joinToString("\n")
            amount.text = amountText(transaction.amount)
            // Negative amounts use the light text color, and all others use the accent color.
            amount.setTextColor(if (transaction.amount < 0) row.context.getThemeColor(R.attr.colorMainTextLight) else row.context.getAccentColor())
        }
    }
}
