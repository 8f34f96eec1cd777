package com.norneno.data.dto.locations;

import com.google.gson.annotations.SerializedName;
import com.norneno.data.dto.delivery.DeliveryInfo;
import com.norneno.data.dto.delivery.WorkTime;

/**
 * A delivery district of a city: its phone, its delivery hours (a week, see
 * WorkTimeWeekSerializer) and delivery conditions. While the district is closed, orders may go to
 * redirect_district_id (0 = none).
 */
public class District {

    private int id;
    private String name;
    private String phone;
    @SerializedName("work_time")
    private WorkTime workTime;
    /**
     * Primitive, so a missing key also reads as 0, meaning no redirect.
     */
    @SerializedName("redirect_district_id")
    private int redirectDistrictId;
    /**
     * May be null when the key is missing.
     */
    @SerializedName("delivery_info")
    private DeliveryInfo deliveryInfo;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Never null: a district sent without hours is closed every day.
     */
    public WorkTime getWorkTime() {
        // The empty week is stored, so later calls return the same object.
        if (workTime == null) {
            workTime = WorkTime.empty();
        }
        return workTime;
    }

    public int getRedirectDistrictId() {
        return redirectDistrictId;
    }

    public DeliveryInfo getDeliveryInfo() {
        return deliveryInfo;
    }
}
