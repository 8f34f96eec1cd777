package com.norneno.data.dto.delivery;

import java.io.Serializable;
import java.util.Locale;

/**
 * One opening window of a day. begin and end are milliseconds since midnight (10:00 is
 * 36,000,000); a window that ends at midnight has end = 24:00. In JSON a period is the text
 * "HH:mm-HH:mm" (see TimePeriodSerializer); "" or null is a day off.
 */
public class TimePeriod implements Serializable {

    public static final long MINUTE_MILLIS = 60_000L;
    /**
     * This is 86,400,000 ms, and an end equal to it is 24:00.
     */
    public static final long DAY_MILLIS = 24L * 60L * MINUTE_MILLIS;

    private long begin;
    private long end;

    public TimePeriod() {
    }

    public TimePeriod(long begin, long end) {
        this.begin = begin;
        this.end = end;
    }

    /**
     * Parses a window such as "10:00-14:00" or "9:5 - 22:30". Text that is not a window gives an
     * empty period (a day off).
     */
    public TimePeriod(String window) {
        if (window == null) {
            return;
        }
        // Splits on a hyphen, en dash or em dash with any spaces around it, so "10:00 – 14:00"
        // parses too.
        String[] parts = window.trim().split("\\s*[-\u2013\u2014]\\s*");
        // Three or more parts, as in "10:00-14:00-18:00", leave the period empty.
        if (parts.length != 2) {
            return;
        }
        long from = parseTime(parts[0]);
        long to = parseTime(parts[1]);
        // If either side fails, begin and end both stay 0 and the period is a day off.
        if (from < 0 || to < 0) {
            return;
        }
        begin = from;
        end = to;
    }

    public static TimePeriod empty() {
        return new TimePeriod(0L, 0L);
    }

    /**
     * Milliseconds since midnight for "H:mm" (hours 0..24), or -1 when the text is not a time.
     */
    public static long parseTime(String time) {
        if (time == null) {
            return -1;
        }
        // Anything after the second colon is ignored, so "10:00:30" reads as 10:00.
        String[] hm = time.trim().split(":");
        if (hm.length < 2) {
            return -1;
        }
        try {
            int hours = Integer.parseInt(hm[0].trim());
            int minutes = Integer.parseInt(hm[1].trim());
            // Hour 24 is accepted, which lets a window end at 24:00.
            if (hours < 0 || hours > 24 || minutes < 0 || minutes > 59) {
                return -1;
            }
            // "9:05" gives (9 × 60 + 5) × 60,000 = 32,700,000.
            return (hours * 60L + minutes) * MINUTE_MILLIS;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public long getBegin() {
        return begin;
    }

    public long getEnd() {
        return end;
    }

    /**
     * No window at all: begin and end are the same moment.
     */
    public boolean isDayOff() {
        // So "10:00-10:00" is a day off as well, and toWindow writes it as "".
        return begin == end;
    }

    /**
     * Open around the clock, 00:00 to 24:00.
     */
    public boolean isAllDay() {
        return begin == 0L && end >= DAY_MILLIS;
    }

    /**
     * The JSON form, "HH:mm-HH:mm", or "" for a day off.
     */
    public String toWindow() {
        return isDayOff() ? "" : format(begin) + "-" + format(end);
    }

    /**
     * The displayed form, "HH:mm - HH:mm", or "" for a day off.
     */
    @Override
    public String toString() {
        return isDayOff() ? "" : format(begin) + " - " + format(end);
    }

    private static String format(long millis) {
        long minutes = millis / MINUTE_MILLIS;
        // There is no wrap at midnight: 86,400,000 ms prints as "24:00".
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimePeriod)) return false;
        TimePeriod other = (TimePeriod) o;
        return begin == other.begin && end == other.end;
    }

    @Override
    public int hashCode() {
        return 31 * Long.hashCode(begin) + Long.hashCode(end);
    }
}
