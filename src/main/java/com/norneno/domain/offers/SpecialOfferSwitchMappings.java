/*
 * Holds four lookup tables that turn enum constants into small case numbers, each int array
 * indexed by a constant's ordinal(). Tables 0, 2 and 3 are sized by
 * SpecialOfferType.values().length and table 1 by SpecialOfferError.values().length, so every
 * ordinal of the matching enum is a valid index. All four are filled in the class's static
 * initialization. A constant not listed for a table keeps Java's default 0, which matches none of
 * the assigned numbers since they start at 1.
 */
package com.norneno.domain.offers;

import com.norneno.data.dto.specialOffers.SpecialOfferError;
import com.norneno.data.dto.specialOffers.SpecialOfferType;

public final class SpecialOfferSwitchMappings {
  /**
   * The field initializer runs before the static block below because static initializers execute
   * in textual order, so the block can write into this array at once.
   */
  public static final int[] $EnumSwitchMapping$0 = new int[SpecialOfferType.values().length];
  /**
   * These three are blank finals, so the static block must assign each exactly once before filling
   * it.
   */
  public static final int[] $EnumSwitchMapping$1;
  public static final int[] $EnumSwitchMapping$2;
  public static final int[] $EnumSwitchMapping$3;

  static {
    // Table 0 numbers 19 SpecialOfferType constants from 1 to 19 in the listed order, for example
    // FIXED_DISCOUNT_ON_ITEMS maps to 12; any type absent from this list reads 0.
    $EnumSwitchMapping$0[SpecialOfferType.FREE_ITEM_TO_CHOOSE.ordinal()] = 1;
    $EnumSwitchMapping$0[SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS.ordinal()] = 2;
    $EnumSwitchMapping$0[SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES.ordinal()] = 3;
    $EnumSwitchMapping$0[SpecialOfferType.FIXED_DISCOUNT_ON_ALL_ORDER.ordinal()] = 4;
    $EnumSwitchMapping$0[SpecialOfferType.PERCENT_DISCOUNT_ON_ALL_ORDER.ordinal()] = 5;
    $EnumSwitchMapping$0[SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART.ordinal()] = 6;
    $EnumSwitchMapping$0[SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART.ordinal()] = 7;
    $EnumSwitchMapping$0[SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES.ordinal()] = 8;
    $EnumSwitchMapping$0[SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES.ordinal()] = 9;
    $EnumSwitchMapping$0[SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES.ordinal()] = 10;
    $EnumSwitchMapping$0[SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES.ordinal()] = 11;
    $EnumSwitchMapping$0[SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS.ordinal()] = 12;
    $EnumSwitchMapping$0[SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS.ordinal()] = 13;
    $EnumSwitchMapping$0[SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS.ordinal()] = 14;
    $EnumSwitchMapping$0[SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS.ordinal()] = 15;
    $EnumSwitchMapping$0[SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM.ordinal()] = 16;
    $EnumSwitchMapping$0[SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM.ordinal()] = 17;
    $EnumSwitchMapping$0[SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES.ordinal()] = 18;
    $EnumSwitchMapping$0[SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES.ordinal()] = 19;
    // Table 1 is sized by SpecialOfferError and numbers 16 error constants, with NONE last at 16.
    // Because slots are found by ordinal at class load, reordering an enum's constants moves which
    // slot is written but keeps each name's case number.
    $EnumSwitchMapping$1 = new int[SpecialOfferError.values().length];
    $EnumSwitchMapping$1[SpecialOfferError.PROMO_COUNT.ordinal()] = 1;
    $EnumSwitchMapping$1[SpecialOfferError.FIRST_PURCHASE.ordinal()] = 2;
    $EnumSwitchMapping$1[SpecialOfferError.PROMO_REUSE.ordinal()] = 3;
    $EnumSwitchMapping$1[SpecialOfferError.AUTHORIZED.ordinal()] = 4;
    $EnumSwitchMapping$1[SpecialOfferError.WORK_WITH_BONUSES.ordinal()] = 5;
    $EnumSwitchMapping$1[SpecialOfferError.DATE_WORK.ordinal()] = 6;
    $EnumSwitchMapping$1[SpecialOfferError.DAY_WORK.ordinal()] = 7;
    $EnumSwitchMapping$1[SpecialOfferError.TIME_WORK.ordinal()] = 8;
    $EnumSwitchMapping$1[SpecialOfferError.SUM.ordinal()] = 9;
    $EnumSwitchMapping$1[SpecialOfferError.ITEMS_IN_BASKET.ordinal()] = 10;
    $EnumSwitchMapping$1[SpecialOfferError.CATEGORIES_IN_BASKET.ordinal()] = 11;
    $EnumSwitchMapping$1[SpecialOfferError.PICKUP.ordinal()] = 12;
    $EnumSwitchMapping$1[SpecialOfferError.DELIVERY.ordinal()] = 13;
    $EnumSwitchMapping$1[SpecialOfferError.NO_ITEMS_FOR_FREE_ITEM.ordinal()] = 14;
    $EnumSwitchMapping$1[SpecialOfferError.BITRTHDAY.ordinal()] = 15;
    $EnumSwitchMapping$1[SpecialOfferError.NONE.ordinal()] = 16;
    // Table 2 covers only the 10 types listed below, numbered 1 to 10; others, including the four
    // NEXT_ITEM types and FREE_ITEM_TO_CHOOSE, read 0. FIXED_DISCOUNT_ON_ITEMS gives 1 here but 12
    // in table 0, so a number means something only within its own table.
    $EnumSwitchMapping$2 = new int[SpecialOfferType.values().length];
    $EnumSwitchMapping$2[SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS.ordinal()] = 1;
    $EnumSwitchMapping$2[SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS.ordinal()] = 2;
    $EnumSwitchMapping$2[SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS.ordinal()] = 3;
    $EnumSwitchMapping$2[SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS.ordinal()] = 4;
    $EnumSwitchMapping$2[SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS.ordinal()] = 5;
    $EnumSwitchMapping$2[SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES.ordinal()] = 6;
    $EnumSwitchMapping$2[SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES.ordinal()] = 7;
    $EnumSwitchMapping$2[SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES.ordinal()] = 8;
    $EnumSwitchMapping$2[SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES.ordinal()] = 9;
    $EnumSwitchMapping$2[SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES.ordinal()] = 10;
    // Table 3 numbers 14 types, with the four NEXT_ITEM types first as 1 to 4. The two ALL_ORDER
    // discounts, FREE_ITEM_TO_CHOOSE and the two MINIMUM_COST_IN_CART types are absent and read 0.
    // PERCENT_DISCOUNT_ON_ITEMS is 8 here, 2 in table 2 and 13 in table 0.
    $EnumSwitchMapping$3 = new int[SpecialOfferType.values().length];
    $EnumSwitchMapping$3[SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM.ordinal()] = 1;
    $EnumSwitchMapping$3[SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM.ordinal()] = 2;
    $EnumSwitchMapping$3[SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES.ordinal()] = 3;
    $EnumSwitchMapping$3[SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES.ordinal()] = 4;
    $EnumSwitchMapping$3[SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS.ordinal()] = 5;
    $EnumSwitchMapping$3[SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS.ordinal()] = 6;
    $EnumSwitchMapping$3[SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS.ordinal()] = 7;
    $EnumSwitchMapping$3[SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS.ordinal()] = 8;
    $EnumSwitchMapping$3[SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS.ordinal()] = 9;
    $EnumSwitchMapping$3[SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES.ordinal()] = 10;
    $EnumSwitchMapping$3[SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES.ordinal()] = 11;
    $EnumSwitchMapping$3[SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES.ordinal()] = 12;
    $EnumSwitchMapping$3[SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES.ordinal()] = 13;
    $EnumSwitchMapping$3[SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES.ordinal()] = 14;
  }
}
