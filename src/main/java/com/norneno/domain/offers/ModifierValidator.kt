/*
 * Applies each modifier category's selection rules when the user picks or drops a modifier, and
 * checks every category against its minimum and maximum before an order is accepted.
 * selectModifier reads the category's select type to decide whether to change a modifier's count,
 * and returns an error text or null. validateModifiers returns the first broken limit as text, or
 * null. The object-wide errorShown flag is shared by all categories: only the ONE_UNLIMITED branch
 * sets it, and only setErrorShown clears it.
 */
package com.norneno.domain.offers

import app.storage.SettingsPrefs
import app.ui.helpers.DrawableResources
import app.ui.helpers.StringResources
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.data.dto.foods.Modifier
import com.norneno.data.dto.foods.SelectType
import kz.NorneNo.KaragandaRayan.R

object ModifierValidator {

    /**
     * Once set, later attempts to switch a choice in any ONE_UNLIMITED category replace it without
     * warning, until the caller resets the flag through setErrorShown.
     */
    private var errorShown = false

    fun setErrorShown(value: Boolean) {
        errorShown = value
    }

    // True when no modifier of the category has a positive count; false for a missing list.
    private fun isNoneSelected(modifiers: CategoryModifiers): Boolean {
        val list = modifiers.modifiers ?: return false
        if (list.isEmpty()) return true
        return list.all { it.count <= 0 }
    }

    private fun clearCounts(modifiers: CategoryModifiers) {
        modifiers.modifiers?.forEach { it.clearCount() }
    }

    fun getSelectedCount(modifiers: CategoryModifiers): Int {
        var sum = 0
        // Counts are summed as stored, and a null list sums to 0.
        modifiers.modifiers?.forEach { sum += it.count }
        return sum
    }

    /**
     * Returns the warning or limit text to show, or null when the count changed. The callback runs
     * in every case, even when nothing changed, so callers can refresh on each tap.
     */
    fun selectModifier(
        modifiers: CategoryModifiers,
        modifier: Modifier,
        callback: (() -> Unit)?
    ): String? {
        val maxCount = getMaxCount(modifiers)
        var message: String? = null
        when (modifiers.selectType) {
            SelectType.ALL_UNLIMITED -> {
                // The limit applies to the category's total, not per modifier. For example, with
                // maximumCount 3 and counts 1 and 2, the sum of 3 blocks any further increment.
                if (getSelectedCount(modifiers) >= maxCount) {
                    message = buildMaximumMessage(modifiers.name, maxCount)
                } else {
                    modifier.incCount()
                }
            }
            SelectType.ONE_UNLIMITED -> {
                when {
                    // In this type only one modifier may hold a count, so the limit is checked
                    // against that modifier's own count.
                    modifier.count >= maxCount -> message = buildMaximumMessage(modifiers.name, maxCount)
                    // This branch covers tapping an unpicked modifier while another one already
                    // has a count.
                    modifier.count <= 0 && !isNoneSelected(modifiers) -> {
                        // The first attempt only warns; a repeated one replaces the current choice.
                        if (!errorShown) {
                            message = StringResources.getString(R.string.error_choose_one_unlimited)
                            errorShown = true
                        } else {
                            clearCounts(modifiers)
                            modifier.incCount()
                        }
                    }
                    else -> modifier.incCount()
                }
            }
            SelectType.ALL_ONE -> {
                if (getSelectedCount(modifiers) >= maxCount) {
                    message = buildMaximumMessage(modifiers.name, maxCount)
                } else {
                    // Each modifier is set to 1 instead of incremented, so a repeated pick keeps
                    // its count, while the category total still caps how many distinct modifiers
                    // are picked.
                    modifier.setFoodCount(1)
                }
            }
            SelectType.ONE_ONE -> {
                // Clearing first makes the new pick replace any earlier one, and this branch never
                // returns a message.
                clearCounts(modifiers)
                modifier.incCount()
            }
            else -> {}
        }
        callback?.invoke()
        return message
    }

    fun deselectModifier(modifier: Modifier, callback: (() -> Unit)?) {
        modifier.decCount()
        callback?.invoke()
    }

    fun getTotalSelectedCount(parameter: FoodParameter): Int {
        // The flag guards the non-null assertion below, so categoryModifiers must be non-null
        // whenever isHaveModifiers is true.
        if (!parameter.isHaveModifiers) return 0
        var sum = 0
        parameter.categoryModifiers!!.forEach { sum += getSelectedCount(it) }
        return sum
    }

    // A non-positive maximum means the category has no own limit.
    fun getMaxCount(modifiers: CategoryModifiers): Int {
        // For example, maximumCount 0 or -1 yields 99, and 5 yields 5.
        return if (modifiers.maximumCount <= 0) 99 else modifiers.maximumCount
    }

    private fun buildMaximumMessage(name: String, count: Int): String {
        // The template gets the category name and a plural form chosen from the stored field of
        // activity and the count.
        return String.format(
            StringResources.getString(R.string.error_modifier_maximum),
            name,
            DrawableResources.getPluralForm(SettingsPrefs.fieldOfActivity, count)
        )
    }

    private fun buildMinimumMessage(name: String, count: Int): String {
        return String.format(
            StringResources.getString(R.string.error_modifier_minimum),
            name,
            DrawableResources.getPluralForm(SettingsPrefs.fieldOfActivity, count)
        )
    }

    /**
     * Categories are checked in list order, and the message for the first failing one is returned.
     */
    fun validateModifiers(list: List<CategoryModifiers>): String? {
        // This keeps categories that are required or have a positive minimum.
        val required = list.filter { it.isRequired || it.minimumCount > 0 }
        for (modifiers in required) {
            val selected = getSelectedCount(modifiers)
            // A required category without its own minimum still needs at least 1.
            val requiredMin = if (modifiers.minimumCount > 0) modifiers.minimumCount else 1
            // An optional category with a minimum is checked only once something is picked. For
            // example, with minimumCount 2, 0 picked passes and 1 picked fails with 2.
            if (!modifiers.isRequired && selected == 0) continue
            val maxCount = getMaxCount(modifiers)
            when (modifiers.selectType) {
                SelectType.ONE_ONE -> {
                    // ONE_ONE only needs one pick, whatever minimumCount holds.
                    if (selected < 1) return buildMinimumMessage(modifiers.name, 1)
                }
                else -> {
                    if (selected < requiredMin) return buildMinimumMessage(modifiers.name, requiredMin)
                    if (selected > maxCount && maxCount != 0) return buildMaximumMessage(modifiers.name, maxCount)
                }
            }
        }
        return null
    }
}
