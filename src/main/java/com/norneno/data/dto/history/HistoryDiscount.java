package com.norneno.data.dto.history;

/**
 * The discount an offer gave on a past order: amount (money or percent) and the number of
 * positions it covered, sent as text.
 */
public class HistoryDiscount {

    /**
     * Boxed, so a missing amount reads as null, not 0.
     */
    private Double amount;
    /**
     * Text, not a number: parse it before doing arithmetic, and expect null.
     */
    private String count;
    private HistoryDiscountType type;

    public Double getAmount() {
        return amount;
    }

    public String getCount() {
        return count;
    }

    public HistoryDiscountType getType() {
        return type;
    }
}
