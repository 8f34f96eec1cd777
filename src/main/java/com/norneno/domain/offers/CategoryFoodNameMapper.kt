package com.norneno.domain.offers

import com.norneno.data.dto.foods.CategoryFood

/**
 * Maps a [CategoryFood] to its name.
 */
private object CategoryFoodNameMapper : (CategoryFood) -> String {
    /**
     * Returns the name as given by the item, with no changes.
     */
    override fun invoke(item: CategoryFood): String = item.getName()
}
