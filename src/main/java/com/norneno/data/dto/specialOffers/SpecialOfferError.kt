package com.norneno.data.dto.specialOffers

/**
 * Why a special offer does not apply now; NONE means it passed every check. BITRTHDAY keeps the
 * spelling the rest of the code uses.
 */
enum class SpecialOfferError {
    /**
     * Callers compare against NONE to know the offer applies, so it must never be used as a
     * failure reason.
     */
    NONE,
    FIRST_PURCHASE,
    PROMO_COUNT,
    PROMO_REUSE,
    WORK_WITH_BONUSES,
    DATE_WORK,
    TIME_WORK,
    DAY_WORK,
    ITEMS_IN_BASKET,
    CATEGORIES_IN_BASKET,
    PICKUP,
    DELIVERY,
    SUM,
    AUTHORIZED,
    /**
     * Renaming BITRTHDAY changes its name(), so any code that looks it up or matches it by name
     * would no longer find it.
     */
    BITRTHDAY,
    NO_ITEMS_FOR_FREE_ITEM
}
