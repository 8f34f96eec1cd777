package app.client.data.model.menu

import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Label
import com.norneno.data.dto.specialOffers.SpecialOffer

/**
 * The menu of the current district as loaded from the server (firm/branch/): categories, foods,
 * special offers and the labels foods may carry. It is stored as is and read back by the menu and
 * the offer rules.
 */
class MenuModel(
    var foods: List<Food>? = null,
    var categories: List<CategoryFood>? = null,
    var offers: List<SpecialOffer>? = null,
    var labels: List<Label>? = null
)
