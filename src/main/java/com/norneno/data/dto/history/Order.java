/*
 * Holds one past order as Gson fills it from JSON, with snake_case keys mapped through
 * SerializedName and the rest matched by field name. The class has no setters, so every value
 * comes from parsing. Nearly all getters return fields as parsed, while status and the two lists
 * get fallbacks so callers need no null checks for them.
 */
package com.norneno.data.dto.history;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A past order of the client (client/history_orders/). status is the server's text (see
 * OrderStatus); minutes_to_done with timestamp_countdown (unix seconds when the countdown
 * started) drive the "ready in" countdown; time goes through DateSerializer.
 */
public class Order {

    private String id;
    private String number;
    private Date time;
    private String status;
    private String district;
    @SerializedName("minutes_to_done")
    private Integer minutesToDone;
    @SerializedName("timestamp_countdown")
    private Long timestampCountdown;
    private double total;
    private double discount;
    @SerializedName("bonuses_accrual")
    private double bonusesAccrual;
    @SerializedName("bonuses_withdraw")
    private double bonusesWithdraw;
    private List<HistoryOrderItem> items;
    @SerializedName("special_offers")
    private List<HistorySpecialOffer> specialOffers;

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public Date getTime() {
        return time;
    }

    /**
     * Never null; "" when the server sent none.
     */
    public String getStatus() {
        return status != null ? status : "";
    }

    public String getDistrict() {
        return district;
    }

    /**
     * Null when the server sent no countdown, so check it before unboxing.
     */
    public Integer getMinutesToDone() {
        return minutesToDone;
    }

    public Long getTimestampCountdown() {
        return timestampCountdown;
    }

    public double getTotal() {
        return total;
    }

    public double getDiscount() {
        return discount;
    }

    public double getBonusesAccrual() {
        return bonusesAccrual;
    }

    public double getBonusesWithdraw() {
        return bonusesWithdraw;
    }

    public List<HistoryOrderItem> getItems() {
        // The empty list is stored in the field, so later calls return the same list and anything
        // added to it stays with the order.
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public List<HistorySpecialOffer> getSpecialOffers() {
        // Same fallback as getItems: the list is created once and kept.
        if (specialOffers == null) {
            specialOffers = new ArrayList<>();
        }
        return specialOffers;
    }
}
