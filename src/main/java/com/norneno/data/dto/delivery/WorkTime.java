package com.norneno.data.dto.delivery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A week of opening hours (of a district or a pickup point). Both lists hold seven days, Monday
 * first: index 0 is day 1 of CalendarUtils.dayOfWeek (Monday) and index 6 is day 7 (Sunday).
 * days has every window of a day; daysGlued has one period per day, from its first opening to its
 * last closing. JSON form: see WorkTimeWeekSerializer.
 */
public class WorkTime implements Serializable {

    public static final int DAYS_IN_WEEK = 7;

    private List<WorkTimeDay> days;
    private List<TimePeriod> daysGlued;

    public WorkTime() {
        this(null);
    }

    /**
     * A missing day, or a list shorter than a week, is filled with days off.
     */
    public WorkTime(List<WorkTimeDay> days) {
        this.days = new ArrayList<>(DAYS_IN_WEEK);
        this.daysGlued = new ArrayList<>(DAYS_IN_WEEK);
        // Always exactly seven entries; days past the seventh are dropped.
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            // Null entries are replaced too, so no entry starts out null.
            WorkTimeDay day = days != null && i < days.size() && days.get(i) != null ? days.get(i) : WorkTimeDay.empty();
            this.days.add(day);
            // Glued once here, so later changes to a day from getDays do not update daysGlued.
            this.daysGlued.add(day.glued());
        }
    }

    /**
     * A week of days off.
     */
    public static WorkTime empty() {
        return new WorkTime(null);
    }

    public List<WorkTimeDay> getDays() {
        return days;
    }

    public List<TimePeriod> getDaysGlued() {
        return daysGlued;
    }
}
