package com.norneno.data.dto.history;

/**
 * A special offer as applied to a past order.
 */
public class HistorySpecialOffer {

    private HistoryOfferType type;
    private String name;
    /**
     * May be null when the key is missing; the getter returns it as is.
     */
    private HistoryDiscount discount;

    public HistoryOfferType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public HistoryDiscount getDiscount() {
        return discount;
    }
}
