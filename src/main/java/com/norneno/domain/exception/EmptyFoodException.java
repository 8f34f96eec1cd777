package com.norneno.domain.exception;

/**
 * The order was sent without any food.
 */
public class EmptyFoodException extends Exception {

    /**
     * Without an argument getMessage() is null, so handlers must allow for a missing text.
     */
    public EmptyFoodException() {
        super();
    }

    public EmptyFoodException(String message) {
        super(message);
    }
}
