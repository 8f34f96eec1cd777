package com.norneno.domain.exception;

/**
 * The request could not be sent or answered because the device has no working connection
 * (an I/O failure of the call).
 */
public class NoInternetException extends Exception {

    /**
     * Both constructors use the same fixed message; the cause form keeps the underlying I/O
     * failure for the logs.
     */
    public NoInternetException() {
        super("No internet connection");
    }

    public NoInternetException(Throwable cause) {
        super("No internet connection", cause);
    }
}
