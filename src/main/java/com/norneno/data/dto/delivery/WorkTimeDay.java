package com.norneno.data.dto.delivery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The opening windows of one day, in the order the server gave them; none means a day off.
 */
public class WorkTimeDay implements Serializable {

    private List<TimePeriod> periods = new ArrayList<>();

    public WorkTimeDay() {
    }

    public WorkTimeDay(List<TimePeriod> periods) {
        if (periods != null) {
            // Copied so later changes to the caller's list do not reach this day; the periods
            // themselves are shared.
            this.periods = new ArrayList<>(periods);
        }
    }

    public static WorkTimeDay empty() {
        return new WorkTimeDay();
    }

    public List<TimePeriod> getPeriods() {
        if (periods == null) {
            periods = new ArrayList<>();
        }
        return periods;
    }

    public boolean isDayOff() {
        for (TimePeriod period : getPeriods()) {
            if (!period.isDayOff()) return false;
        }
        return true;
    }

    /**
     * One period from the earliest begin to the latest end of the day, or an empty period on a
     * day off. A window that runs past midnight (end before begin) keeps its own end.
     */
    public TimePeriod glued() {
        long begin = Long.MAX_VALUE;
        long end = Long.MIN_VALUE;
        for (TimePeriod period : getPeriods()) {
            // Skipped, or a 0-0 period would pull begin to midnight.
            if (period.isDayOff()) continue;
            begin = Math.min(begin, period.getBegin());
            // A past-midnight end counts into the next day: 10:00-14:00 with 18:00-02:00 gives an
            // end of 26:00, then 02:00 below, so 10:00-02:00.
            end = Math.max(end, period.getEnd() < period.getBegin() ? period.getEnd() + TimePeriod.DAY_MILLIS : period.getEnd());
        }
        if (begin == Long.MAX_VALUE) {
            return TimePeriod.empty();
        }
        // An end of exactly 24:00 is kept as it is, not turned into 00:00.
        return new TimePeriod(begin, end > TimePeriod.DAY_MILLIS ? end - TimePeriod.DAY_MILLIS : end);
    }
}
