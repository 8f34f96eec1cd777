package com.norneno.presentation.base.view.shadowRoundedView

/**
 * Which corners of a ShadowRoundedView are rounded, by the card's place in a stack of cards:
 * none, the top ones (first), the bottom ones (last), none in the middle (inside), or all four
 * (alone).
 */
enum class CornerType {
    NONE,
    FIRST,
    LAST,
    /**
     * INSIDE, like NONE, leaves all four corners square; the two differ only in name.
     */
    INSIDE,
    ALONE
}
