package com.norneno.domain.exception;

/**
 * The server has no session for this device (the name keeps the server's spelling).
 */
public class SessionNotFountException extends Exception {

    /**
     * The no-argument form carries no message; getMessage() then returns null.
     */
    public SessionNotFountException() {
        super();
    }

    public SessionNotFountException(String message) {
        super(message);
    }
}
