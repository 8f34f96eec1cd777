package com.norneno.data.dto.leftmenu

/**
 * The screens of the side menu. The name is also the text of the EXTRA_TYPE_ITEM extra of
 * shortcuts and pushes.
 */
enum class MenuTypeItem {
    /**
     * Renaming a constant breaks shortcuts and pushes that still carry the old name.
     */
    PROFILE,
    LOCATION,
    MENU,
    SALE,
    BASKET,
    ORDER_HISTORY,
    REVIEWS,
    CHAT,
    NOTIFICATION,
    ABOUT,
    VACANCIES,
    PHONE,
    SETTINGS,
    DEVELOPER_SETTINGS
}
