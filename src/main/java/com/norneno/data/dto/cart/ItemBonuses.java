package com.norneno.data.dto.cart;

import java.io.Serializable;

/**
 * Bonus rules of a food (Food.bonuses): withdraw = may be paid with bonuses, accrual = earns
 * bonuses. A missing value counts as no.
 */
public class ItemBonuses implements Serializable {

    /**
     * Boxed, so an absent key stays null, and unboxing it directly would throw.
     */
    private Boolean withdraw;
    private Boolean accrual;

    public Boolean getWithdraw() {
        return withdraw;
    }

    public Boolean getAccrual() {
        return accrual;
    }
}
