package com.norneno.data.dto.settings

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.bonuses.BonusesSettings
import com.norneno.data.dto.payment.Payment

/**
 * Settings of the chain's region (SettingsResultEvent.regional_settings): options of the screens,
 * support chat, pickup and pre-order rules, the bonus programme and the ways of paying offered at
 * checkout. Every value may be missing; readers fall back to their own defaults.
 */
class RegionalSettings {
    /**
     * Every field is nullable because Gson leaves it null when the key is missing.
     */
    var info: RegionalInfo? = null
    var chat: ChatSettings? = null

    @SerializedName("pickup_settings")
    var pickupSettings: PickupSettings? = null

    @SerializedName("pre_order_settings")
    var preOrderSettings: PreOrderSettings? = null

    @SerializedName("bonuses_settings")
    var bonusesSettings: BonusesSettings? = null

    /**
     * The key matches the field name, so no annotation is needed. May be null.
     */
    var payments: List<Payment>? = null
}

/**
 * Both info and info.options may be null, so read options through safe calls.
 */
class RegionalInfo {
    var options: RegionalOptions? = null
}

/**
 * support_feedback shows the reviews entry, vacancies_enabled the vacancies entry,
 * order_countdown the "ready in" countdown of orders.
 */
class RegionalOptions {
    /**
     * Boolean? keeps "not sent" apart from false; each reader picks its own default for null.
     */
    @SerializedName("support_feedback")
    var isSupportFeedback: Boolean? = null

    @SerializedName("vacancies_enabled")
    var vacanciesEnabled: Boolean? = null

    @SerializedName("order_countdown")
    var orderCountdown: Boolean? = null

    @SerializedName("special_offer_options")
    var specialOfferOptions: SpecialOfferOptions? = null
}

/**
 * offers_as_separate_section = false puts offers into the menu (a carousel) instead of a sales
 * screen; show_title_menu then shows their titles.
 */
class SpecialOfferOptions {
    @SerializedName("show_title_menu")
    var showTitleMenu: Boolean? = null

    /**
     * null is neither layout here; readers decide which one a missing value gets.
     */
    @SerializedName("offers_as_separate_section")
    var offersAsSeparateSection: Boolean? = null
}

/**
 * The support chat service; name is its provider ("jivosite").
 */
class ChatSettings {
    var name: String? = null
}

class PickupSettings {
    /** Minimum order sum for pickup; a negative value means the delivery minimum applies. */
    @SerializedName("min_sum")
    var minSum: Double? = null
}

/**
 * Ordering ahead: whether it is on, whether only during opening hours, and, for delivery and for
 * pickup, the earliest time (minutes from now) and the latest day (days from now) that may be
 * chosen.
 */
class PreOrderSettings {
    /**
     * Read through isEnable and isOnlyWork, which treat null as false.
     */
    var enable: Boolean? = null

    @SerializedName("only_work")
    var onlyWork: Boolean? = null

    /**
     * Read through getMinimumTimeMinutes and getMaximumTimeDays, which turn null and negative
     * values into 0.
     */
    @SerializedName("min_time_delivery")
    var minTimeDelivery: Int? = null

    @SerializedName("min_time_pickup")
    var minTimePickup: Int? = null

    @SerializedName("max_days_delivery")
    var maxDaysDelivery: Int? = null

    @SerializedName("max_days_pickup")
    var maxDaysPickup: Int? = null
}
