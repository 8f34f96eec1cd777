package com.norneno.data.dto.specialOffers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The hours an offer works: splitted holds the windows ("10:00-14:00"), glued the same as one
 * text for messages ("10:00-14:00, 18:00-22:00"). Either may be sent; the other is derived.
 * Two periods are equal when their windows are.
 */
public class OfferTimePeriod {

    private String glued;
    private List<String> splitted;

    public OfferTimePeriod() {
    }

    public OfferTimePeriod(List<String> splitted) {
        this.splitted = splitted;
    }

    /**
     * A sent splitted list wins over glued, even when both are present and disagree.
     */
    public List<String> getSplitted() {
        if (splitted != null) {
            return splitted;
        }
        if (glued == null || glued.trim().isEmpty()) {
            // Empty rather than null, so equals and hashCode work on a period with no hours.
            return Collections.emptyList();
        }
        // A new list is built on every call, so changes to it are not kept.
        List<String> windows = new ArrayList<>();
        // Commas and semicolons both separate windows, and blank parts are dropped, e.g.
        // "10:00-14:00; ,18:00-22:00" gives two windows.
        for (String part : glued.split("[,;]")) {
            if (!part.trim().isEmpty()) windows.add(part.trim());
        }
        return windows;
    }

    public String getGlued() {
        if (glued != null) {
            return glued;
        }
        // null only when neither form was sent.
        return splitted == null ? null : String.join(", ", splitted);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OfferTimePeriod)) return false;
        // Compares the derived windows, so glued "10:00-14:00, 18:00-22:00" equals splitted
        // ["10:00-14:00", "18:00-22:00"]. Order and spacing inside a window still count.
        return getSplitted().equals(((OfferTimePeriod) o).getSplitted());
    }

    @Override
    public int hashCode() {
        // Hashes the same derived list as equals, keeping the two consistent.
        return getSplitted().hashCode();
    }
}
