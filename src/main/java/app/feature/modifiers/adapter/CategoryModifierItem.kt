/*
 * Wraps one modifier category as a list row keyed by the category id; getHash returns a new random
 * value on each call, so two calls rarely agree.
 */
package app.feature.modifiers.adapter

import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.presentation.base.adapter.diff.DiffItem
import kotlin.random.Random

data class CategoryModifierItem(val categoryModifiers: CategoryModifiers) : DiffItem {

    override fun getDiffId() = categoryModifiers.id

    override fun getHash(): Int = Random.nextInt()
}
