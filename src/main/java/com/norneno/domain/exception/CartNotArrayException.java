package com.norneno.domain.exception;

/**
 * The server could not read the basket sent with the request.
 */
public class CartNotArrayException extends Exception {

    /**
     * The no-argument form leaves getMessage() null, so handlers reading the text must allow for
     * that.
     */
    public CartNotArrayException() {
        super();
    }

    public CartNotArrayException(String message) {
        super(message);
    }
}
