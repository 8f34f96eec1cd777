package com.norneno.domain.exception;

/**
 * The delivery conditions of the chosen location could not be found.
 */
public class InfoDeliveryException extends Exception {

    /**
     * Without an argument getMessage() is null; handlers must not rely on the text.
     */
    public InfoDeliveryException() {
        super();
    }

    public InfoDeliveryException(String message) {
        super(message);
    }
}
