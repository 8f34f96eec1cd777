package com.norneno.data.dto.about;

import com.norneno.data.dto.delivery.TimePeriod;

import java.util.ArrayList;
import java.util.List;

/**
 * Office hours of the chain for each day of the week, Monday first (seven periods; an empty
 * period is a day off).
 */
public class AboutWorkTime {

    private final List<TimePeriod> days;

    public AboutWorkTime(List<TimePeriod> days) {
        this.days = new ArrayList<>(7);
        for (int i = 0; i < 7; i++) {
            // A null or short list is padded with empty periods, and null days are replaced by
            // empty periods. getDays therefore always has exactly seven non-null days, and any
            // days after the seventh are dropped.
            TimePeriod day = days != null && i < days.size() ? days.get(i) : null;
            this.days.add(day != null ? day : TimePeriod.empty());
        }
    }

    public List<TimePeriod> getDays() {
        return days;
    }
}
