package com.norneno.domain.exception;

/**
 * An error the app has no special handling for; the message describes it.
 */
public class UnknownException extends Exception {

    /**
     * There is only a message form, since the message is all that describes the error.
     */
    public UnknownException(String message) {
        super(message);
    }
}
