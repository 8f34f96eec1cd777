package com.norneno.data.dto.leftmenu

import androidx.annotation.DrawableRes

/**
 * The basket entry of the side menu; the menu shows the basket's count next to it.
 */
class LeftMenuBasketItem(
    title: String,
    @DrawableRes iconRes: Int
) : LeftMenuItem(MenuTypeItem.BASKET, title, iconRes)
