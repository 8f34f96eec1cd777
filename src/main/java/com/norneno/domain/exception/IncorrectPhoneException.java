package com.norneno.domain.exception;

/**
 * The phone number was refused by the server.
 */
public class IncorrectPhoneException extends Exception {

    /**
     * The no-argument form leaves getMessage() null, so handlers must allow for a missing text.
     */
    public IncorrectPhoneException() {
        super();
    }

    public IncorrectPhoneException(String message) {
        super(message);
    }
}
