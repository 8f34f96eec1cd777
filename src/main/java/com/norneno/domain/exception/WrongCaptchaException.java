/*
 * A checked exception whose two constructors only pass the optional message to Exception.
 */
package com.norneno.domain.exception;

/**
 * The captcha answer was wrong.
 */
public class WrongCaptchaException extends Exception {

    public WrongCaptchaException() {
        super();
    }

    public WrongCaptchaException(String message) {
        super(message);
    }
}
