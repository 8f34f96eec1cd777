package com.norneno.presentation.base.view.expandable.position

/**
 * Level of a row in the expandable menu tree: a top-level category, a nested group, or a food.
 */
enum class MenuPosition {
    /**
     * Entries run from outermost to innermost level, and ordinal follows that order.
     */
    GRANDPARENT,
    PARENT,
    CHILD
}
