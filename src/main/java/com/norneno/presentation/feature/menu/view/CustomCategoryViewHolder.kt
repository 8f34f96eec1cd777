/*
 * Category row without rounded corners, shifted by a negative spacing offset. Its bottom spacing
 * depends on position, expansion and the custom flag, and a top divider appears on FIRST and ALONE
 * rows.
 */
package com.norneno.presentation.feature.menu.view

import android.view.View
import app.ui.helpers.setVisible
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.presentation.base.view.list.group.ItemPosition
import com.norneno.presentation.base.view.shadowRoundedView.CornerType

internal class CustomCategoryViewHolder(view: View) : BaseCategoryViewHolder(view) {
    init {
        setCornerType(CornerType.NONE)
        container.setOffsets(0, 0, -spacing, 0)
    }

    override fun populate(food: CategoryFood, position: ItemPosition, animate: Boolean) {
        super.populate(food, position, animate)

        nameView.text = food.name
        // Only the row that opens a group, FIRST or ALONE, shows the top divider.
        topDivider.setVisible(position == ItemPosition.FIRST || position == ItemPosition.ALONE)

        // Traced case by case, only FIRST and INSIDE rows get zero offsets. LAST and ALONE rows
        // always get bottom spacing, whether through the first branch, the inner LAST and custom
        // check, or the else branch.
        when {
            position == ItemPosition.ALONE && !isExpanded && food.customCategory -> container.setOffsets(bottom = spacing)
            (position != ItemPosition.LAST && position != ItemPosition.ALONE) || (food.customCategory && !isExpanded) -> {
                if (position == ItemPosition.LAST && food.customCategory) container.setOffsets(bottom = spacing)
                else container.setOffsets(top = 0, bottom = 0)
            }
            else -> container.setOffsets(bottom = spacing)
        }
    }
}
