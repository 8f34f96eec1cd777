package app.feature.host

import com.norneno.data.dto.leftmenu.MenuTypeItem

/**
 * Implemented by the activity that hosts the content screens; screens ask it to open another side
 * menu item.
 */
interface HostListener {
    fun navigate(item: MenuTypeItem)
}
