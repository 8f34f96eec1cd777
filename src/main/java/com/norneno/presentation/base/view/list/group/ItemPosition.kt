package com.norneno.presentation.base.view.list.group

/**
 * Where a row sits in its group of rows: first, last, in between, or the only one.
 */
enum class ItemPosition {
    FIRST,
    LAST,
    INSIDE,
    /**
     * ALONE is a row that is both first and last of its group.
     */
    ALONE
}
