package com.norneno.domain.exception;

/**
 * A server error meant for developers; its message is shown as is.
 */
public class DebugErrorException extends Exception {

    /**
     * This is the only constructor, so every instance carries the text that is shown.
     */
    public DebugErrorException(String message) {
        super(message);
    }
}
