/*
 * Category row that shapes its rounded container from its place in the group. The corner type
 * follows the position directly. Only LAST and ALONE rows add bottom spacing to separate groups,
 * and every row except those two shows a bottom divider.
 */
package com.norneno.presentation.feature.menu.view

import android.view.View
import app.ui.helpers.setVisible
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.presentation.base.view.list.group.ItemPosition
import com.norneno.presentation.base.view.shadowRoundedView.CornerType

internal class PositionedCategoryViewHolder(private val rowView: View) : BaseCategoryViewHolder(rowView) {

    override fun populate(food: CategoryFood, position: ItemPosition, animate: Boolean) {
        super.populate(food, position, animate)

        nameView.text = food.name
        // The tag is overwritten on each bind, so a recycled row carries only its latest position.
        rowView.tag = position.toString()
        bottomDivider.setVisible(position != ItemPosition.ALONE && position != ItemPosition.LAST)

        // For example, a group of three rows binds as FIRST, INSIDE, LAST: zero, zero, then
        // spacing at the bottom, with corners rounded only at the two ends.
        when (position) {
            ItemPosition.FIRST -> {
                container.setOffsets(bottom = 0)
                container.setCornerType(CornerType.FIRST)
            }

            ItemPosition.LAST -> {
                container.setOffsets(bottom = spacing)
                container.setCornerType(CornerType.LAST)
            }

            ItemPosition.INSIDE -> {
                container.setOffsets(bottom = 0)
                container.setCornerType(CornerType.INSIDE)
            }

            ItemPosition.ALONE -> {
                container.setOffsets(bottom = spacing)
                container.setCornerType(CornerType.ALONE)
            }
        }
    }
}
