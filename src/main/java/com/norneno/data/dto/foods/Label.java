package com.norneno.data.dto.foods;

import java.io.Serializable;

/**
 * A badge shown on foods ("new", "spicy" …); color is a "#RRGGBB" text.
 */
public class Label implements Serializable {

    private int id;
    private String name;
    private String color;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        // Returned as the raw JSON text; nothing here checks its format.
        return color;
    }
}
