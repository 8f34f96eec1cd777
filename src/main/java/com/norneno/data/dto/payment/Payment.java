package com.norneno.data.dto.payment;

/**
 * A way of paying offered by the chain. id is what the order sends (payment_method for OFFLINE,
 * payment_id otherwise); cash asks for the change field.
 */
public class Payment {

    private int id;
    private String name;
    private PaymentType type;
    private boolean cash;

    /**
     * Used by Gson. Until the fields are filled, id is 0 and type is null, so isEmpty() returns
     * true.
     */
    public Payment() {
    }

    public Payment(int id, String name, PaymentType type, boolean cash) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.cash = cash;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public PaymentType getType() {
        return type;
    }

    public boolean isCash() {
        return cash;
    }

    /**
     * Nothing chosen yet.
     */
    public boolean isEmpty() {
        // An id of 0 or below never counts as a choice, even when type is set.
        return type == null || id <= 0;
    }
}
