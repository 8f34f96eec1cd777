package com.norneno.domain.exception;

/**
 * No order was found in the last days.
 */
public class FindOrderInLastDaysException extends Exception {

    /**
     * Built without a message, getMessage() is null; handlers must not rely on the text.
     */
    public FindOrderInLastDaysException() {
        super();
    }

    public FindOrderInLastDaysException(String message) {
        super(message);
    }
}
