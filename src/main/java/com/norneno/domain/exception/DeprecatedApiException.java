package com.norneno.domain.exception;

/**
 * This version of the app is no longer supported by the server; the user is asked to update.
 */
public class DeprecatedApiException extends Exception {

    /**
     * The no-argument form leaves the message null; any text shown must not come from it.
     */
    public DeprecatedApiException() {
        super();
    }

    public DeprecatedApiException(String message) {
        super(message);
    }
}
