package com.norneno.domain.offers.builder

import com.norneno.data.dto.cart.CartItem
import com.norneno.data.dto.foods.CategoryFood

/**
 * Copies the basket quantities onto the foods of the menu, so each food row shows how many units of
 * each parameter are in the basket.
 */
class MenuCounts {

    /**
     * Sets each parameter's count to the units of that food and parameter in the basket, summed
     * over basket lines with different modifiers. Free items from offers are not counted. With
     * clearMissing, parameters that are not in the basket are set to 0; otherwise they keep their
     * count.
     */
    fun update(categories: List<CategoryFood>, items: List<CartItem>, clearMissing: Boolean) {
        val counts = HashMap<Pair<Int, Int>, Int>()
        // Free offer items are left out, so a free unit never raises a food's shown count.
        items.filter { !it.isFreeItem }.forEach { item ->
            val key = item.foodId to item.parameterId
            // For example, two lines of food 5 with parameter 2, counts 1 and 3, give 4.
            counts[key] = (counts[key] ?: 0) + item.count
        }

        categories.forEach { category ->
            category.foods.forEach { food ->
                food.parameters.orEmpty().forEach { parameter ->
                    val count = counts[food.id to parameter.parameterId]
                    // Without clearMissing, a parameter whose last basket line was removed keeps
                    // its old count.
                    when {
                        count != null -> parameter.count = count
                        clearMissing -> parameter.count = 0
                    }
                }
            }
        }
    }
}
