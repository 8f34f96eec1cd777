package com.norneno.domain.exception;

/**
 * The server could not be reached or did not answer properly.
 */
public class ConnectionException extends Exception {

    /**
     * Built without a message, getMessage() is null; handlers must not rely on the text.
     */
    public ConnectionException() {
        super();
    }

    public ConnectionException(String message) {
        super(message);
    }
}
