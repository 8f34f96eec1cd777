/*
 * Builds the side menu as an ordered list of entries for the given regional settings and district.
 * Profile, menu, basket, order history, notifications, about, settings and developer settings
 * entries are always added. Location, sales, reviews, chat, vacancies and phone entries depend on
 * the district, stored preferences, settings options and whether the device can place calls. Most
 * entries pick a bold or regular icon from isBoldStyle, and at the end every entry gets its bold
 * flag when that style is on; the list order is the insertion order.
 */
package com.norneno.domain.offers

import android.content.Context
import app.storage.SettingsPrefs
import app.storage.UserPrefs
import app.ui.helpers.canMakeCall
import app.ui.helpers.iconRes
import app.ui.helpers.StringResources
import app.ui.helpers.DrawableResources
import com.norneno.data.dto.leftmenu.LeftMenuBasketItem
import com.norneno.data.dto.leftmenu.LeftMenuItem
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.locations.District
import com.norneno.data.dto.settings.RegionalSettings
import kz.NorneNo.KaragandaRayan.R

class LeftMenuBuilder(private val context: Context) {

    fun getMenuItems(
        st: RegionalSettings?,
        dist: District?,
        isBoldStyle: Boolean
    ): List<LeftMenuItem> {
        val info = st?.info
        val opt = info?.options
        val menuList = mutableListOf<LeftMenuItem>()
        // The profile entry shows the stored client's name when there is one, otherwise the
        // generic profile title.
        menuList += LeftMenuItem(
            MenuTypeItem.PROFILE,
            UserPrefs.getClient()?.name ?: StringResources.getString(R.string.side_profile),
            if (isBoldStyle) R.drawable.side_profile_bold else R.drawable.side_profile
        )

        // The location entry appears only when there is a district, and it is labelled with that
        // district's name.
        dist?.apply {
            menuList += LeftMenuItem(
                MenuTypeItem.LOCATION,
                name,
                if (isBoldStyle)
                    R.drawable.side_geolocation_bold
                else
                    R.drawable.side_geolocation
            )
        }

        // Both the label and the icon of this entry come from the stored field of activity.
        menuList += LeftMenuItem(
            MenuTypeItem.MENU, StringResources.getString(DrawableResources.fromFieldOfActivity(SettingsPrefs.fieldOfActivity)),
            iconRes = SettingsPrefs.fieldOfActivity.iconRes(isBoldStyle)
        )
        // Sales get their own entry only when offers are not shown inline.
        if (!SettingsPrefs.isOffersInline())
            menuList += LeftMenuItem(
                MenuTypeItem.SALE,
                StringResources.getString(R.string.title_sales),
                if (isBoldStyle)
                    R.drawable.side_sale_bold
                else
                    R.drawable.side_sale
            )
        // The basket entry is a LeftMenuBasketItem, created with only a title and an icon.
        menuList += LeftMenuBasketItem(
            StringResources.getString(R.string.title_basket),
            if (isBoldStyle)
                R.drawable.side_cart_vec_bold
            else
                R.drawable.side_cart_vec
        )
        menuList += LeftMenuItem(
            MenuTypeItem.ORDER_HISTORY,
            StringResources.getString(R.string.title_order_history),
            if (isBoldStyle)
                R.drawable.side_history_bold
            else
                R.drawable.side_history
        )
        // Reviews are hidden when the options object or its flag is null, and also when the flag
        // is false.
        if (opt?.isSupportFeedback == true)
            menuList += LeftMenuItem(
                MenuTypeItem.REVIEWS,
                StringResources.getString(R.string.title_reviews),
                if (isBoldStyle)
                    R.drawable.side_feedback_bold
                else
                    R.drawable.side_feedback
            )
        val chat = st?.chat
        // Chat is offered only when the configured chat's name is exactly "jivosite".
        if (chat != null && chat.name == "jivosite")
            menuList += LeftMenuItem(
                MenuTypeItem.CHAT,
                StringResources.getString(R.string.support_chat),
                if (isBoldStyle)
                    R.drawable.side_chat_bold
                else
                    R.drawable.side_chat
            )
        menuList += LeftMenuItem(
            MenuTypeItem.NOTIFICATION,
            StringResources.getString(R.string.title_notifications),
            if (isBoldStyle)
                R.drawable.side_notification_bold
            else
                R.drawable.side_notification
        )
        menuList += LeftMenuItem(
            MenuTypeItem.ABOUT,
            StringResources.getString(R.string.title_about),
            if (isBoldStyle)
                R.drawable.side_about_bold
            else
                R.drawable.side_about
        )
        if (opt?.vacanciesEnabled == true)
            menuList += LeftMenuItem(
                MenuTypeItem.VACANCIES,
                StringResources.getString(R.string.vacancies),
                if (isBoldStyle)
                    R.drawable.side_menu_vacancies_bold
                else
                    R.drawable.side_menu_vacancies
            )

        // The call entry needs a non-empty district phone and context.canMakeCall(). Without a
        // district it is left out.
        val isPhoneAvailable = dist?.phone?.isNotEmpty() == true
        if (isPhoneAvailable && context.canMakeCall())
            menuList += LeftMenuItem(
                MenuTypeItem.PHONE,
                StringResources.getString(R.string.title_call_us),
                if (isBoldStyle)
                    R.drawable.side_call_bold
                else
                    R.drawable.side_call
            )
        // Settings and developer settings use the same icon in both styles.
        menuList += LeftMenuItem(
            MenuTypeItem.SETTINGS,
            StringResources.getString(R.string.side_menu_settings_title),
            R.drawable.ic_theme
        )
        menuList += LeftMenuItem(
            MenuTypeItem.DEVELOPER_SETTINGS,
            StringResources.getString(R.string.side_menu_debug_settings_title),
            R.drawable.ic_code
        )
        // Entries are marked bold only after all of them are added, so each entry above gets the
        // flag.
        if (isBoldStyle) menuList.forEach { it.bold = true }
        return menuList
    }
}
