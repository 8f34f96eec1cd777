package com.norneno.data.dto.history;

/**
 * A position of a past order: what, how many, at what price per unit.
 */
public class HistoryOrderItem {

    private String name;
    /**
     * Primitive, so a missing key reads as 0.
     */
    private int count;
    /**
     * The line total is cost × count, e.g. 150.0 × 2 = 300.0.
     */
    private double cost;

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public double getCost() {
        return cost;
    }
}
