package com.norneno.domain.exception;

/**
 * The server does not know the client of this request.
 */
public class ClientNoFoundException extends Exception {

    /**
     * The no-argument form carries no message; getMessage() then returns null.
     */
    public ClientNoFoundException() {
        super();
    }

    public ClientNoFoundException(String message) {
        super(message);
    }
}
