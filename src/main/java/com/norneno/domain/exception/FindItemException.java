package com.norneno.domain.exception;

/**
 * An item of the order no longer exists; the message names it.
 */
public class FindItemException extends Exception {

    /**
     * There is only a message form, because the message is what names the missing item.
     */
    public FindItemException(String message) {
        super(message);
    }
}
