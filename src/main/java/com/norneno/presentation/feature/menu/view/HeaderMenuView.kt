package com.norneno.presentation.feature.menu.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import app.feature.headermenu.HeaderMenuModel
import app.ui.helpers.dpToPx
import app.ui.helpers.formatWithTemplate
import app.ui.helpers.getThemeColor
import kz.NorneNo.KaragandaRayan.R

/**
 * Delivery information of the menu screen (minimum sum, delivery time and cost, free delivery
 * threshold), shown in a bottom sheet from the toolbar's info action.
 */
class HeaderMenuView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = VERTICAL
        val padding = context.dpToPx(16)
        setPadding(padding, padding, padding, padding)
    }

    /**
     * Each value is shown only when its flag in the model is set; the minimum sum only when it is
     * positive.
     */
    fun bind(model: HeaderMenuModel) {
        // bind runs on every cart change, so the rows are rebuilt rather than appended to the old
        // ones.
        removeAllViews()
        // The bold pickup or delivery title is always the first row.
        addRow(context.getString(if (model.isPickup) R.string.menu_header_pickup else R.string.menu_header_delivery), true)
        if (model.minSum > 0) {
            addRow(context.getString(R.string.menu_header_min_sum, model.minSum.formatWithTemplate()), false)
        }
        // Even with its flag set, a null or empty time adds no row.
        if (model.isShowTime && !model.time.isNullOrEmpty()) {
            addRow(context.getString(R.string.menu_header_delivery_time, model.time), false)
        }
        if (model.isShowingDeliveryCost && !model.deliveryCost.isNullOrEmpty()) {
            addRow(context.getString(R.string.menu_header_delivery_cost, model.deliveryCost), false)
        }
        // Only the flag is checked here; the amount itself is not checked for zero.
        if (model.isShowingMinFDeliveryCost) {
            addRow(context.getString(R.string.menu_header_free_delivery, model.minSumFreeDelivery.formatWithTemplate()), false)
        }
    }

    private fun addRow(text: String, isTitle: Boolean) {
        val row = TextView(context)
        row.text = text
        row.setTextColor(context.getThemeColor(R.attr.colorMainText))
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (isTitle) 18f else 16f)
        if (isTitle) row.typeface = Typeface.DEFAULT_BOLD
        row.setPadding(0, context.dpToPx(4), 0, context.dpToPx(4))
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
