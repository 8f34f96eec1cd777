/*
 * Category row holder that colours itself from its expanded state and the category's custom flag.
 * When the row is expanded, the name and arrow use the button text colour over an accent fill.
 * When it is collapsed, they use the accent colour for custom categories or the main text colour
 * otherwise, over the background colour. populate stores the custom flag and redraws, and refresh
 * redraws with the flag it already has. Subclasses shape the row through container, setCornerType
 * and spacing.
 */
package com.norneno.presentation.feature.menu.view

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.TextView
import androidx.annotation.CallSuper
import app.ui.helpers.getAccentColor
import app.ui.helpers.getDimensionPixelSize
import app.ui.helpers.getThemeColor
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.presentation.base.view.ArrowView
import com.norneno.presentation.base.view.list.CategoryItemHolder
import com.norneno.presentation.base.view.list.group.ItemPosition
import com.norneno.presentation.base.view.shadowRoundedView.CornerType
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import kz.NorneNo.KaragandaRayan.R

abstract class BaseCategoryViewHolder(view: View) : CategoryItemHolder(view) {
    private val roundedContainer: ShadowRoundedView = itemView.findViewById(R.id.category_main_group)
    protected val topDivider: View = itemView.findViewById<View>(R.id.category_top_divider)
    protected val bottomDivider: View = itemView.findViewById<View>(R.id.category_bot_divider)
    private val group: View = itemView.findViewById<View>(R.id.category_group)
    /**
     * Big spacing in pixels, which subclasses use as the bottom offset that ends a group.
     */
    protected val spacing = view.context.getDimensionPixelSize(R.dimen.spacing_big)
    protected val nameView: TextView = itemView.findViewById(R.id.category_name)
    /**
     * Set only by populate from food.customCategory, so a refresh before the first populate uses
     * the main text colour.
     */
    private var custom = false

    private val arrow = itemView.findViewById<ArrowView>(R.id.category_arrow)
    private val buttonTextColor = getThemeColor(view.context, R.attr.colorButtonText)
    private val backgroundColor = getThemeColor(view.context, R.attr.colorBackground)

    init {
        // Clicks are taken on the inner group view rather than on the whole itemView.
        setClickableView(group)
    }

    /**
     * Computed on every read, so it follows the latest custom flag.
     */
    private val textColor: Int get() = if (custom) getAccentColor(itemView.context) else getThemeColor(itemView.context, R.attr.colorMainText)

    protected val container get() = roundedContainer

    /**
     * Redraws colours and the arrow from the current isExpanded without rebinding any data.
     */
    override fun refresh() = updateAppearance()

    @CallSuper
    open fun populate(food: CategoryFood, position: ItemPosition, animate: Boolean = false) {
        custom = food.customCategory
        updateAppearance()

        // The container's selected state mirrors expansion.
        roundedContainer.isSelected = isExpanded
    }

    private fun updateAppearance() {
        nameView.setTextColor(if (isExpanded) buttonTextColor else textColor)
        // The MULTIPLY filter tints the arrow with the same colour as the name text.
        arrow.setColorFilter(PorterDuffColorFilter(if (isExpanded) buttonTextColor else textColor, PorterDuff.Mode.MULTIPLY))
        arrow.setRotationArrow(isExpanded)
        val color = if (isExpanded) getAccentColor(itemView.context) else backgroundColor
        roundedContainer.setFillColor(color)
    }

    protected fun setCornerType(cornerType: CornerType) = roundedContainer.setCornerType(cornerType)
}
