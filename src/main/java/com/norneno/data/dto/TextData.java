package com.norneno.data.dto;

/**
 * A form field described by the server: its name (a TextDataModelName in lower case, for example
 * "sender_phone"), its value type and whether it must be filled in.
 */
public class TextData {

    private String name;
    /**
     * Null when the server sends a type that TextDataType does not list.
     */
    private TextDataType type;
    /**
     * False when the server omits the flag, so the field is then optional.
     */
    private boolean required;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TextDataType getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }
}
