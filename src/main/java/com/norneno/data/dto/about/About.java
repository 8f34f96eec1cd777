package com.norneno.data.dto.about;

import com.google.gson.annotations.SerializedName;
import com.norneno.data.dto.Image;

import java.util.List;

/**
 * The chain's "about" page (firm/about/). work_time is a week of office hours (see
 * AboutWorkTimeWeekSerializer); social_networks are links (see SocialNetworkSerializer).
 */
public class About {

    /**
     * Gson fills these from the JSON keys of the same name, except the two marked with
     * SerializedName. A missing key leaves its field null.
     */
    private String name;
    private String description;
    private Image image;
    private String phone;
    private String email;
    private String site;
    private String address;
    @SerializedName("work_time")
    private AboutWorkTime workTime;
    @SerializedName("social_networks")
    private List<SocialNetwork> socialNetworks;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Image getImage() {
        return image;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }
}
