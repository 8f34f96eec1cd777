package com.norneno.data.dto.specialOffers;

/**
 * The two sets of an offer: action = what gets the discount or is given free, condition = what
 * must be in the basket for it.
 */
public class OfferIds {

    /**
     * Either set may be null; SpecialOffer.getOfferIds returns the chosen one even when it is
     * null.
     */
    private OfferIdSet action;
    private OfferIdSet condition;

    public OfferIdSet getAction() {
        return action;
    }

    public OfferIdSet getCondition() {
        return condition;
    }
}
