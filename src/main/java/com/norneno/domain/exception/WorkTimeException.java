package com.norneno.domain.exception;

/**
 * The shop does not take orders at this time.
 */
public class WorkTimeException extends Exception {

    /**
     * Built without a message, getMessage() is null; handlers must allow for that.
     */
    public WorkTimeException() {
        super();
    }

    public WorkTimeException(String message) {
        super(message);
    }
}
