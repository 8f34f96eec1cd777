package com.norneno.domain.exception;

/**
 * The chain (firm) does not work at the moment; the user goes back to the location choice.
 */
public class ChainNotWorkException extends Exception {

    /**
     * Without an argument getMessage() is null, so nothing text-based can be shown from it.
     */
    public ChainNotWorkException() {
        super();
    }

    public ChainNotWorkException(String message) {
        super(message);
    }
}
