package com.norneno.domain.offers.builder

import app.ui.helpers.StringResources
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import kz.NorneNo.KaragandaRayan.R

/**
 * The menu as the menu screen lists it: categories in order, each holding its foods.
 */
class MenuFood(val categories: List<CategoryFood>)

/**
 * Builds the category tree of the menu screen from the loaded foods and categories. The favourites
 * come first, as a custom category, when the user has any.
 */
class MenuBuilder {

    /**
     * Each category gets the foods that name it, in the order the server sent them; a category
     * without foods is left out. New category objects are made, so the stored menu is not
     * changed. Favourites that are no longer on the menu are skipped.
     */
    fun build(foods: List<Food>, categories: List<CategoryFood>, favorites: Collection<Int>): MenuFood {
        val result = mutableListOf<CategoryFood>()

        // Favourites keep the order of the favourites list, not the menu order.
        val favoriteFoods = favorites.mapNotNull { id -> foods.firstOrNull { it.id == id } }
        if (favoriteFoods.isNotEmpty()) {
            // The favourites category is marked custom, and each food in it also stays in its own
            // category.
            result += CategoryFood(FAVORITES_CATEGORY_ID, StringResources.getString(R.string.menu_favorites), true)
                .apply { setFoods(favoriteFoods) }
        }

        // A food whose category is not in the categories list never appears, except among the
        // favourites.
        val foodsByCategory = foods.groupBy { it.categoryId }
        categories.forEach { category ->
            val categoryFoods = foodsByCategory[category.id].orEmpty()
            if (categoryFoods.isEmpty()) return@forEach
            result += CategoryFood(category.id, category.name, category.customCategory)
                .apply { setFoods(categoryFoods) }
        }
        return MenuFood(result)
    }

    private companion object {
        /**
         * Server category ids are positive, so this one cannot clash with them.
         */
        const val FAVORITES_CATEGORY_ID = -1
    }
}
