package com.norneno.presentation.base.view.costView

/**
 * A view that shows a sum and can be animated by CostAnimator: each frame writes cost, and
 * costTag holds the value shown last, where the next animation starts from.
 */
interface CostTarget {

    /**
     * The sum shown now. Whole values are shown without decimals.
     */
    var cost: Number

    /**
     * The value written last (a Double or an Int), or null before the first one.
     */
    val costTag: Any?
}
