package com.norneno.data.dto.locations;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A country of the chain (firm/locations/). zone is the app region code ("kz", "ru" …);
 * subdomain is the server subdomain its orders go to.
 */
public class Country {

    private int id;
    private String name;
    private String zone;
    private String subdomain;
    /**
     * The JSON key differs from the field name, so the annotation must stay.
     */
    @SerializedName("cities")
    private List<City> cityList;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getZone() {
        return zone;
    }

    public String getSubdomain() {
        return subdomain;
    }

    /**
     * May be null; unlike Order's lists, it is not replaced by an empty one.
     */
    public List<City> getCityList() {
        return cityList;
    }
}
