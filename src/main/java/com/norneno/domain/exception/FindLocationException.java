package com.norneno.domain.exception;

/**
 * The chosen district or branch no longer exists on the server.
 */
public class FindLocationException extends Exception {

    /**
     * The no-argument form carries no message; getMessage() then returns null.
     */
    public FindLocationException() {
        super();
    }

    public FindLocationException(String message) {
        super(message);
    }
}
