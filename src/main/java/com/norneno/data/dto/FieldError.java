package com.norneno.data.dto;

/**
 * A server validation error for one form field. Parsed by FieldErrorSerializer, which accepts
 * {"field": "phone", "message": "…"}, {"phone": "…"} and a plain message string.
 */
public class FieldError {

    private String field;
    private String message;

    /**
     * Leaves both field and message null.
     */
    public FieldError() {
    }

    public FieldError(String field, String message) {
        this.field = field;
        this.message = message;
    }

    /**
     * Name of the field the error is about; null when the server gave only a message.
     */
    public String getField() {
        return field;
    }

    public String getMessage() {
        return message;
    }
}
