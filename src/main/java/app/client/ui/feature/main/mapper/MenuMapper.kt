package app.client.ui.feature.main.mapper

import app.client.data.model.menu.MenuModel
import com.norneno.domain.Basket
import com.norneno.domain.offers.builder.MenuBuilder

/**
 * Turns a loaded menu into the category tree the menu screen shows, with the favourites category.
 * Quantities from the basket are applied afterwards by the caller through MenuCounts.
 */
object MenuMapper {

    /**
     * The basket is not read here. Null foods or categories are mapped as empty lists.
     */
    @Suppress("UNUSED_PARAMETER")
    fun map(menu: MenuModel, basket: Basket, favorites: List<Int>) =
        MenuBuilder().build(menu.foods.orEmpty(), menu.categories.orEmpty(), favorites)
}
