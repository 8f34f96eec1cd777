/*
 * Shows one past order that arrives as a JSON string argument: newInstance stores the text,
 * onViewCreated parses it through readOrder and, on success, titles the toolbar and hands the
 * order to showOrder. showOrder builds every row in code, appending views to the layout's content
 * LinearLayout through addText (single lines) and addLine (title and right-aligned value). Rows
 * appear in the order of the calls: time, district, status, positions, offers, discount and bonus
 * lines, and the payable total. A missing or unparseable argument finishes the hosting activity
 * instead of showing anything.
 */
package core.app.ui.feature.history.details

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.network.NetworkClient
import app.ui.helpers.dpToPx
import app.ui.helpers.formatDecimal
import app.ui.helpers.formatWithTemplate
import app.ui.helpers.getThemeColor
import com.google.gson.JsonParseException
import com.norneno.data.dto.history.Order
import com.norneno.domain.offers.ErrorLogger
import com.norneno.domain.offers.OrderStatusHelper
import com.norneno.domain.offers.SpecialOffersManager
import com.norneno.domain.time.DateFormatter
import java.util.Locale
import kz.NorneNo.KaragandaRayan.R

/**
 * Details of one past order, given as its JSON: number and time, status in its colour, the
 * positions, the offers applied and the totals.
 */
class HistoryOrderDetailsFragment : Fragment() {

    companion object {
        /**
         * Argument key under which newInstance writes the order's JSON and readOrder reads it
         * back.
         */
        private const val ARG_ORDER = "EXTRA_ORDER"

        fun fragmentTag(): String = "HistoryOrderDetailsFragment"

        /**
         * Only the raw text is stored; it is parsed at view creation, so a bad string shows up
         * there, not here.
         */
        fun newInstance(order: String): Fragment = HistoryOrderDetailsFragment().apply {
            arguments = Bundle().apply { putString(ARG_ORDER, order) }
        }
    }

    /**
     * One formatter per fragment, using the device locale; the pattern prints day, month, year,
     * hours and minutes, e.g. 01.03.2024 12:30.
     */
    private val dateFormat = DateFormatter("dd.MM.yyyy HH:mm", Locale.getDefault())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_history_order_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<Toolbar>(R.id.history_details_toolbar)
        // Back in the toolbar closes the whole hosting activity, not just this fragment.
        toolbar.setNavigationOnClickListener { activity?.finish() }

        val order = readOrder()
        // Without a usable order nothing is built; the return also keeps the toolbar title unset.
        if (order == null) {
            activity?.finish()
            return
        }
        // Title falls back from number to id to an empty string, e.g. {"id":"1"} with no number
        // gives a title built from "1".
        toolbar.title = getString(R.string.history_order_title, order.number ?: order.id ?: "")
        showOrder(view.findViewById(R.id.history_details_content), order)
    }

    private fun readOrder(): Order? {
        // Both missing arguments and a missing key end here with null.
        val json = arguments?.getString(ARG_ORDER) ?: return null
        return try {
            // Only JsonParseException and its subtypes are caught and logged; any other exception
            // thrown while parsing is not caught here.
            NetworkClient.gson.fromJson(json, Order::class.java)
        } catch (e: JsonParseException) {
            ErrorLogger.log(e)
            null
        }
    }

    private fun showOrder(content: LinearLayout, order: Order) {
        val context = content.context
        // The time line appears only when time is present; the district line only when it is
        // non-null and non-empty.
        order.time?.let { addText(content, dateFormat.format(it), R.attr.colorMainTextLight) }
        order.district?.takeIf { it.isNotEmpty() }?.let { addText(content, it, R.attr.colorMainTextLight) }

        val status = TextView(context)
        // Text and colour both come from OrderStatusHelper, keyed by the raw status string, so an
        // unknown status still gets text and a colour from there.
        status.text = OrderStatusHelper.statusText(order.status)
        status.setTextColor(OrderStatusHelper.statusColor(context, order.status))
        status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        status.typeface = Typeface.DEFAULT_BOLD
        status.setPadding(0, context.dpToPx(8), 0, context.dpToPx(8))
        content.addView(status)

        // One row per position: the title is built from the name (empty when null) and the count,
        // the value is cost × count, e.g. cost 1500 and count 2 give 3000.
        order.items.forEach { item ->
            addLine(content, getString(R.string.history_order_item, item.name ?: "", item.count), (item.cost * item.count).formatWithTemplate(), false)
        }

        // totalCount sums the counts of all positions and is passed to every offer description;
        // offers for which describeHistoryOffer returns null are skipped.
        val totalCount = order.items.sumOf { it.count }
        order.specialOffers
            .mapNotNull { SpecialOffersManager.describeHistoryOffer(it, totalCount) }
            .forEach { addText(content, it, R.attr.colorAccent) }

        // Discount and bonus rows appear only for values above zero; discount goes through
        // formatWithTemplate, bonuses through formatDecimal.
        if (order.discount > 0) addLine(content, getString(R.string.basket_total_discount), order.discount.formatWithTemplate(), false)
        if (order.bonusesWithdraw > 0) addLine(content, getString(R.string.history_order_bonuses_withdraw), formatDecimal(order.bonusesWithdraw), false)
        if (order.bonusesAccrual > 0) addLine(content, getString(R.string.history_order_bonuses_accrual), formatDecimal(order.bonusesAccrual), false)
        // The payable total is always added, as the main row: bold and larger.
        addLine(content, getString(R.string.basket_total_payable), order.total.formatWithTemplate(), true)
    }

    private fun addText(content: LinearLayout, text: String, colorAttr: Int) {
        val context = content.context
        val view = TextView(context)
        view.text = text
        // The colour is resolved from a theme attribute, so it follows the current theme.
        view.setTextColor(context.getThemeColor(colorAttr))
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        view.setPadding(0, context.dpToPx(4), 0, context.dpToPx(4))
        content.addView(view)
    }

    /**
     * Builds one horizontal row: the title has width 0 and weight 1, so it takes the space left
     * over after the value, which wraps its content and sits at the end.
     */
    private fun addLine(content: LinearLayout, title: String, value: String, isMain: Boolean) {
        val context = content.context
        val line = LinearLayout(context)
        line.orientation = LinearLayout.HORIZONTAL
        line.setPadding(0, context.dpToPx(4), 0, context.dpToPx(4))
        val titleView = TextView(context)
        titleView.text = title
        val valueView = TextView(context)
        valueView.text = value
        valueView.gravity = Gravity.END
        listOf(titleView, valueView).forEach {
            it.setTextColor(context.getThemeColor(R.attr.colorMainText))
            // isMain selects 18sp and bold for both texts; other rows are 16sp and regular.
            it.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (isMain) 18f else 16f)
            if (isMain) it.typeface = Typeface.DEFAULT_BOLD
        }
        line.addView(titleView, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        line.addView(valueView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        content.addView(line)
    }
}
