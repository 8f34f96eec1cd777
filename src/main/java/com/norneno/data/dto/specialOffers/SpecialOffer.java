package com.norneno.data.dto.specialOffers;

import com.google.gson.annotations.SerializedName;
import com.norneno.data.dto.cart.CartItem;

import java.util.Date;
import java.util.List;

/**
 * A special offer of the chain, sent with the menu (BranchResponse.offers). Keys are snake_case.
 * date_available / date_expiration go through DateSerializer ("yyyy-MM-dd HH:mm:ss" or unix
 * seconds); days_of_week holds day numbers as texts, "1" (Monday) to "7" (Sunday); time_period is
 * {"splitted": ["10:00-14:00"], "glued": "10:00-14:00"}; ids is {"action": set, "condition": set}
 * (see OfferIdSet). A missing reuse, work_with_pay_bonuses_enabled or accrual_bonuses_enabled
 * counts as true, a missing count_items_for_condition as 1. api_checked, online_offer_error and
 * offer_promo_work are the results of the online checks, set on the device.
 */
public class SpecialOffer {

    private int id;
    private String name;
    private String description;
    private String image;
    private SpecialOfferType type;
    @SerializedName("operating_mode")
    private OperationMode operatingMode;
    private boolean automatic;
    @SerializedName("promo_code")
    private String promoCode;
    @SerializedName("promo_code_count")
    private Integer promoCodeCount;
    /**
     * Gson builds this class through its implicit no-arg constructor, so these initializers are
     * the defaults for missing keys. Adding a constructor with arguments alone would make Gson
     * skip them, leaving false and 0.
     */
    private boolean reuse = true;
    @SerializedName("authorized_users_enabled")
    private boolean authorizedUsersEnabled;
    @SerializedName("first_purchase_enabled")
    private boolean firstPurchaseEnabled;
    @SerializedName("use_only_birthday")
    private boolean useOnlyBirthday;
    @SerializedName("work_with_pay_bonuses_enabled")
    private boolean workWithPayBonusesEnabled = true;
    @SerializedName("accrual_bonuses_enabled")
    private boolean accrualBonusesEnabled = true;
    /**
     * Either date may be null when its key is missing.
     */
    @SerializedName("date_available")
    private Date dateAvailable;
    @SerializedName("date_expiration")
    private Date dateExpiration;
    @SerializedName("delivery_method")
    private OfferDeliveryMethod deliveryMethod;
    /**
     * Texts, not numbers: compare against "1" to "7". The list may be null.
     */
    @SerializedName("days_of_week")
    private List<String> daysOfWeek;
    @SerializedName("time_period")
    private OfferTimePeriod timePeriod;
    /**
     * Boxed: a missing bound is null, distinct from 0.
     */
    @SerializedName("from_sum")
    private Double fromSum;
    @SerializedName("to_sum")
    private Double toSum;
    @SerializedName("from_to_sums_items_from_conditions")
    private boolean fromToSumsItemsFromConditions;
    private Double discount;
    @SerializedName("automatic_old_cost_for_items")
    private boolean automaticOldCostForItems;
    /**
     * A sent 0 or negative value is stored as is; getCountItemsForCondition raises it to 1.
     */
    @SerializedName("count_items_for_condition")
    private int countItemsForCondition = 1;
    /**
     * Unlike countItemsForCondition, this has no default and no floor, and it may be null.
     */
    @SerializedName("count_items_for_action")
    private Integer countItemsForAction;
    @SerializedName("one_item_from_conditions")
    private boolean oneItemFromConditions;
    @SerializedName("use_only_one_time")
    private boolean useOnlyOneTime;
    private OfferIds ids;

    /**
     * A fresh parse starts these as false and null; setOnlineParameters carries them across
     * reloads.
     */
    @SerializedName("api_checked")
    private boolean apiChecked;
    @SerializedName("online_offer_error")
    private SpecialOfferError onlineOfferError;
    @SerializedName("offer_promo_work")
    private boolean offerPromoWork;

    // Identity and texts ------------------------------------------------------------------------

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public SpecialOfferType getType() {
        return type;
    }

    public OperationMode getOperatingMode() {
        return operatingMode;
    }

    /**
     * A banner-only offer: shown, never applied.
     */
    public boolean isInforming() {
        // A null mode is not informing, so such an offer is treated as applying to orders.
        return operatingMode == OperationMode.INFORMING;
    }

    /**
     * Applied without a promo code.
     */
    public boolean isAutomatic() {
        return automatic;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public Integer getPromoCodeCount() {
        return promoCodeCount;
    }

    /**
     * Activated by entering its promo code.
     */
    public boolean isPromo() {
        // An empty code counts as no code, the same as null.
        return promoCode != null && !promoCode.isEmpty();
    }

    // Conditions --------------------------------------------------------------------------------

    /**
     * True when a client may use the offer again; false makes the server's reuse check run.
     */
    public boolean getReuse() {
        return reuse;
    }

    public boolean getAuthorizedUsersEnabled() {
        return authorizedUsersEnabled;
    }

    public boolean getFirstPurchaseEnabled() {
        return firstPurchaseEnabled;
    }

    public boolean getUseOnlyBirthday() {
        return useOnlyBirthday;
    }

    public boolean getWorkWithPayBonusesEnabled() {
        return workWithPayBonusesEnabled;
    }

    public boolean getAccrualBonusesEnabled() {
        return accrualBonusesEnabled;
    }

    public Date getDateAvailable() {
        return dateAvailable;
    }

    public Date getDateExpiration() {
        return dateExpiration;
    }

    public OfferDeliveryMethod getDeliveryMethod() {
        return deliveryMethod;
    }

    public List<String> getDaysOfWeek() {
        return daysOfWeek;
    }

    public OfferTimePeriod getTimePeriod() {
        return timePeriod;
    }

    public Double getFromSum() {
        return fromSum;
    }

    public Double getToSum() {
        return toSum;
    }

    public boolean getFromToSumsItemsFromConditions() {
        return fromToSumsItemsFromConditions;
    }

    // Amount and items --------------------------------------------------------------------------

    /**
     * The amount for FIXED_* types, the percentage for PERCENT_* types.
     */
    public Double getDiscount() {
        return discount;
    }

    public boolean getAutomaticOldCostForItems() {
        return automaticOldCostForItems;
    }

    /**
     * Units needed to meet the condition once; at least 1.
     */
    public int getCountItemsForCondition() {
        // For example, 0 or -3 reads as 1, and 2 stays 2.
        return Math.max(countItemsForCondition, 1);
    }

    public Integer getCountItemsForAction() {
        return countItemsForAction;
    }

    public boolean getOneItemFromConditions() {
        return oneItemFromConditions;
    }

    public boolean getUseOnlyOneTime() {
        return useOnlyOneTime;
    }

    /**
     * The items an offer gives away are marked as its free items, so once chosen they count
     * against its allowance.
     */
    public OfferIds getIds() {
        // Each check guards against a null or a non-free offer before touching the basket lines.
        if (ids != null && isFreeItemType() && ids.getAction() != null && ids.getAction().getItemsCart() != null) {
            for (CartItem item : ids.getAction().getItemsCart()) {
                // This getter changes the shared CartItem objects on every call. Items already
                // marked for this offer are left alone.
                if (!item.isFreeItem() || item.getOfferId() != id) {
                    item.setFreeItem(true, id);
                }
            }
        }
        return ids;
    }

    /**
     * The set that decides which basket items count: the condition set of a free-item offer (what
     * must be bought), the action set of a discount (what gets the discount).
     */
    public OfferIdSet getOfferIds() {
        // Goes through getIds so free items are marked before the set is chosen.
        OfferIds offerIds = getIds();
        if (offerIds == null) return null;
        // May return null when the chosen set is missing, even though ids is present.
        return isFreeItemType() ? offerIds.getCondition() : offerIds.getAction();
    }

    // Type predicates ---------------------------------------------------------------------------

    public boolean isFreeItemType() {
        // Type checks go by the constant's name, so renaming a SpecialOfferType constant changes
        // which predicates match it.
        return type != null && type.name().startsWith("FREE_ITEM_");
    }

    public boolean isFixedDiscountType() {
        return type != null && type.name().startsWith("FIXED_DISCOUNT_");
    }

    public boolean isPercentDiscountType() {
        return type != null && type.name().startsWith("PERCENT_DISCOUNT_");
    }

    public boolean isDiscount() {
        return isFixedDiscountType() || isPercentDiscountType();
    }

    /**
     * Discounts one item, the cheapest that qualifies.
     */
    public boolean isMinPriceItemType() {
        // The trailing underscore is part of the match, so a name ending exactly in
        // "_ITEM_WITH_MINIMUM_COST" does not count.
        return type != null && type.name().contains("_ITEM_WITH_MINIMUM_COST_");
    }

    /**
     * Discounts the next item after every countItemsForCondition bought.
     */
    public boolean isNextItemType() {
        return type != null && type.name().contains("_DISCOUNT_ON_NEXT_ITEM");
    }

    /**
     * Discounts the listed items or the items of the listed categories.
     */
    public boolean isOnItemsType() {
        return type != null && type.name().contains("_DISCOUNT_ON_ITEMS");
    }

    /**
     * The condition is given by categories rather than by items.
     */
    public boolean fromCategories() {
        // Matches on the suffix alone, for free-item and discount types alike.
        return type != null && type.name().endsWith("_FROM_CATEGORIES");
    }

    /**
     * The offer has condition items or categories whose sum can stand for the order sum.
     */
    public boolean isTypeSumForConditions() {
        // Every non-null type counts except FREE_ITEM_TO_CHOOSE and names ending in _ALL_ORDER or
        // _MINIMUM_COST_IN_CART.
        return type != null
                && type != SpecialOfferType.FREE_ITEM_TO_CHOOSE
                && !type.name().endsWith("_ALL_ORDER")
                && !type.name().endsWith("_MINIMUM_COST_IN_CART");
    }

    // Online checks -----------------------------------------------------------------------------

    /**
     * The server must confirm first purchase, reuse or birthday before the offer applies.
     */
    public boolean isNeedToApiCheck() {
        // reuse defaults to true, so a missing reuse key alone does not require a check.
        return firstPurchaseEnabled || !reuse || useOnlyBirthday;
    }

    public boolean getApiChecked() {
        return apiChecked;
    }

    public void setApiChecked(boolean apiChecked) {
        this.apiChecked = apiChecked;
    }

    public SpecialOfferError getOnlineOfferError() {
        return onlineOfferError;
    }

    public void setOnlineOfferError(SpecialOfferError onlineOfferError) {
        this.onlineOfferError = onlineOfferError;
    }

    public void setOfferPromoWork(boolean offerPromoWork) {
        this.offerPromoWork = offerPromoWork;
    }

    /**
     * Takes over the online check results of the same offer loaded before.
     */
    public void setOnlineParameters(SpecialOffer other) {
        // A null previous offer leaves the parsed results in place.
        if (other == null) return;
        this.apiChecked = other.apiChecked;
        // The reference is assigned, so both offers share the same error object afterwards.
        this.onlineOfferError = other.onlineOfferError;
        this.offerPromoWork = other.offerPromoWork;
    }
}
