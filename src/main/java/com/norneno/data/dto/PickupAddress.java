package com.norneno.data.dto;

import com.google.gson.annotations.SerializedName;
import com.norneno.data.dto.delivery.WorkTime;

import java.io.Serializable;

/**
 * A point where orders can be picked up (City.pickup_addresses). work_time is a week, see
 * WorkTimeWeekSerializer.
 */
public class PickupAddress implements Serializable {

    /**
     * 0 or less, together with a blank address, marks a point that was not chosen (see isAbsent).
     */
    private int id;
    private String name;
    private String address;
    private double latitude;
    private double longitude;
    @SerializedName("work_time")
    private WorkTime workTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Null when the server sent no schedule; callers then fall back to the district's hours.
     */
    public WorkTime getWorkTime() {
        return workTime;
    }

    /**
     * The text shown for this point: "name, address" when withName is set and both are known,
     * otherwise whichever of address and name exists; null when neither does.
     */
    public String getShowingPickupAddress(boolean withName) {
        // Only null and "" count as missing. A string of spaces is treated as present and shown as
        // is.
        boolean hasName = name != null && !name.isEmpty();
        boolean hasAddress = address != null && !address.isEmpty();
        if (withName && hasName && hasAddress) {
            // For example, "Center" and "Main St 1" give "Center, Main St 1". With withName false,
            // the result is "Main St 1".
            return name + ", " + address;
        }
        if (hasAddress) {
            return address;
        }
        return hasName ? name : null;
    }
}
