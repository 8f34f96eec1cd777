package com.norneno.data.dto;

import com.norneno.data.dto.textdata.TextDataModelName;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * What the user typed into the order and profile forms, kept between orders. Values are stored
 * under the lower-case field name, the same key the order request uses.
 */
public class User {

    private Map<String, String> data = new HashMap<>();
    private String phone;

    public void setData(TextDataModelName name, String value) {
        // Gson sets data to null when the stored JSON has "data": null, which replaces the
        // initializer's map.
        if (data == null) {
            data = new HashMap<>();
        }
        data.put(key(name), value);
    }

    /**
     * Returns null for a field that was never filled in.
     */
    public String getData(TextDataModelName name) {
        return data == null ? null : data.get(key(name));
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Forgets every typed value and the phone.
     */
    public void clear() {
        if (data != null) {
            data.clear();
        }
        phone = null;
    }

    private static String key(TextDataModelName name) {
        // Locale.US keeps the key the same on every device. In a Turkish locale, 'I' would
        // lower-case to a dotless i and miss the stored key.
        return name.name().toLowerCase(Locale.US);
    }
}
