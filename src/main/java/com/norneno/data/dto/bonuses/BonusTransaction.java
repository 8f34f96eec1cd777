package com.norneno.data.dto.bonuses;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A movement on the client's bonus account (client/?action=bonuses): a positive amount was
 * earned, a negative one spent; order_id is the order it belongs to, if any. Its type and id ask
 * for its details.
 */
public class BonusTransaction {

    /**
     * A text id, unlike the int ids of the other objects here.
     */
    private String id;
    private int type;
    private Date date;
    /**
     * The sign carries the direction: positive means earned and negative means spent.
     */
    private double amount;
    private String description;
    @SerializedName("order_id")
    private String orderId;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public Date getDate() {
        return date;
    }

    public double getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getOrderId() {
        return orderId;
    }
}
