package com.norneno.domain.exception;

/**
 * An error reported by the server with its own text.
 */
public class ServerException extends Exception {

    /**
     * There is only a message form, so the text shown is always the one passed here.
     */
    public ServerException(String message) {
        super(message);
    }
}
