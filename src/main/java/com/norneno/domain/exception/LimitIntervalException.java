package com.norneno.domain.exception;

/**
 * Too many requests in a short time; the message is the server's text.
 */
public class LimitIntervalException extends Exception {

    /**
     * There is only a message form, so the server's text is always carried along.
     */
    public LimitIntervalException(String message) {
        super(message);
    }
}
