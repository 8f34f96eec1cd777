package com.norneno.data.dto.foods;

import java.io.Serializable;

/**
 * An option of a modifier group (for example "extra cheese"), with its price per unit and the
 * number of units the user chose (count, device-side).
 */
public class Modifier implements Serializable {

    private int id;
    private String name;
    private double cost;
    private int count;

    public Modifier() {
    }

    /**
     * Used by CategoryModifiers.clone so that each copy keeps its own count.
     */
    public Modifier(Modifier other) {
        this.id = other.id;
        this.name = other.name;
        this.cost = other.cost;
        this.count = other.count;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getCost() {
        return cost;
    }

    public int getCount() {
        return count;
    }

    public void setFoodCount(int count) {
        this.count = Math.max(count, 0);
    }

    public void incCount() {
        // No upper bound here, and the group's maximum_count is not checked in this class.
        count++;
    }

    /**
     * Never goes below zero.
     */
    public void decCount() {
        if (count > 0) {
            count--;
        }
    }

    public void clearCount() {
        count = 0;
    }
}
