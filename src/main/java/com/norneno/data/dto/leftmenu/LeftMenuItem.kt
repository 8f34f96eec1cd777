package com.norneno.data.dto.leftmenu

import androidx.annotation.DrawableRes

/**
 * An entry of the side menu: the screen it opens, its title and icon; [bold] draws it in the bold
 * style.
 */
open class LeftMenuItem(
    val type: MenuTypeItem,
    val title: String,
    @DrawableRes val iconRes: Int
) {
    /**
     * Not a constructor parameter; callers set it after building the item.
     */
    var bold: Boolean = false
}
