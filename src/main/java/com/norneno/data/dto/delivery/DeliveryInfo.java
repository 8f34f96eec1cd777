package com.norneno.data.dto.delivery;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Delivery conditions of a district (District.delivery_info). Times are minutes, sums are in the
 * chain's currency. Periods are "HH:mm-HH:mm" texts; extra_sum_days holds day numbers 1 (Monday)
 * to 7 (Sunday).
 */
public class DeliveryInfo implements Serializable {

    /** Delivery is charged unless the order reaches min_sum_free_delivery. */
    @SerializedName("not_free_delivery")
    private boolean notFreeDelivery;
    /**
     * Like every primitive field here, this is 0 or false when its key is missing from the JSON.
     */
    @SerializedName("min_sum_free_delivery")
    private double minSumFreeDelivery;
    @SerializedName("delivery_cost")
    private double deliveryCost;
    @SerializedName("time_delivery")
    private int timeDelivery;
    /** A longer delivery time that replaces time_delivery during extra_time_delivery_periods. */
    @SerializedName("extra_time")
    private boolean extraTime;
    @SerializedName("extra_time_delivery")
    private int extraTimeDelivery;
    @SerializedName("extra_time_delivery_periods")
    private List<TimePeriod> extraTimeDeliveryPeriods;
    @SerializedName("min_sum_order")
    private double minSumOrder;
    /** A higher minimum order (extra_sum) on extra_sum_days during extra_day_periods. */
    @SerializedName("extra_min_sum")
    private boolean extraMinSum;
    @SerializedName("extra_sum")
    private double extraSum;
    @SerializedName("extra_sum_days")
    private List<Integer> extraSumDays;
    @SerializedName("extra_day_periods")
    private List<TimePeriod> extraDayPeriods;

    public boolean isNotFreeDelivery() {
        return notFreeDelivery;
    }

    public double getMinSumFreeDelivery() {
        return minSumFreeDelivery;
    }

    public double getDeliveryCost() {
        return deliveryCost;
    }

    public int getTimeDelivery() {
        return timeDelivery;
    }

    public boolean isExtraTime() {
        return extraTime;
    }

    public int getExtraTimeDelivery() {
        return extraTimeDelivery;
    }

    /**
     * Never null: a missing list is replaced by an empty one that is kept, so additions to it stay
     * on this object.
     */
    public List<TimePeriod> getExtraTimeDeliveryPeriods() {
        if (extraTimeDeliveryPeriods == null) {
            extraTimeDeliveryPeriods = new ArrayList<>();
        }
        return extraTimeDeliveryPeriods;
    }

    public double getMinSumOrder() {
        return minSumOrder;
    }

    public boolean isExtraMinSum() {
        return extraMinSum;
    }

    public double getExtraSum() {
        return extraSum;
    }

    /**
     * Unlike the period lists, this is returned as parsed and is null when extra_sum_days is
     * absent.
     */
    public List<Integer> getExtraSumDays() {
        return extraSumDays;
    }

    /**
     * Same lazy empty list as getExtraTimeDeliveryPeriods.
     */
    public List<TimePeriod> getExtraDayPeriods() {
        if (extraDayPeriods == null) {
            extraDayPeriods = new ArrayList<>();
        }
        return extraDayPeriods;
    }
}
