/*
 * A list row standing for the header; its diff id is the given value and its hash is always zero.
 */
package app.feature.modifiers.adapter

import com.norneno.presentation.base.adapter.diff.DiffItem

data class CategoryModifierHeader(private val itemId: Int) : DiffItem {

    override fun getDiffId() = itemId

    override fun getHash() = 0
}
