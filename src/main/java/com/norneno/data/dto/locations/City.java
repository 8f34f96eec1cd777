/*
 * Holds one city as Gson parses it, with snake_case keys mapped through SerializedName; the
 * getters return the parsed values unchanged.
 */
package com.norneno.data.dto.locations;

import com.google.gson.annotations.SerializedName;
import com.norneno.data.dto.PickupAddress;
import com.norneno.data.dto.PickupMode;

import java.util.List;

/**
 * A city of the chain: the branch that serves it, its delivery districts and pickup points.
 */
public class City {

    private int id;
    private String name;
    /**
     * A missing key leaves 0 here and in chainId, since both are primitive ints.
     */
    @SerializedName("branch_id")
    private int branchId;
    @SerializedName("chain_id")
    private int chainId;
    private PickupMode mode;
    private List<District> districts;
    @SerializedName("pickup_addresses")
    private List<PickupAddress> pickupAddresses;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getBranchId() {
        return branchId;
    }

    public int getChainId() {
        return chainId;
    }

    public PickupMode getMode() {
        return mode;
    }

    /**
     * Returned as parsed, so this and the pickup list are null when their keys are absent.
     */
    public List<District> getDistricts() {
        return districts;
    }

    public List<PickupAddress> getPickupAddresses() {
        return pickupAddresses;
    }
}
