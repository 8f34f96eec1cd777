package app.core.ui.feature.modifiers.price

import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Food

/**
 * Price of the choice on the modifiers screen, before it is committed to the food.
 */
object ModifierPriceCalculator {

    /**
     * The chosen parameter's unit price (with the offers shown in its price) with the given
     * modifier groups in place of the parameter's own, times the chosen number of units.
     */
    fun calculate(food: Food, modifiers: List<CategoryModifiers>): Double {
        val parameter = food.chosenParameter
        val ownModifiers = modifiersCost(parameter.categoryModifiers)
        // The parameter's price already holds its own modifiers, so they are taken out first and
        // the screen's choice replaces them. E.g. (500 − 100 + 150) × 2 = 1100.
        val unitWithoutModifiers = parameter.getCalculatedPrice(false) - ownModifiers
        return (unitWithoutModifiers + modifiersCost(modifiers)) * food.modifierCount
    }

    /**
     * A null group or modifier list counts as nothing, and entries with a count of zero or less
     * add nothing.
     */
    private fun modifiersCost(groups: List<CategoryModifiers>?): Double =
        groups.orEmpty().sumOf { group ->
            group.modifiers.orEmpty()
                .filter { it.count > 0 }
                .sumOf { it.cost * it.count }
        }
}
