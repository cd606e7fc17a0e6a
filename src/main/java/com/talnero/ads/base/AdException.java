/*
 * Carries an integer error code along with the message. The one-argument constructor builds the
 * message from the code, so code 1001 reads "ad error 1001".
 */
package com.talnero.ads.base;

/**
 * An ad that failed to load or show, with its error code.
 */
public class AdException extends Exception {
    private final int code;

    public AdException(int code) {
        this(code, "ad error " + code);
    }

    public AdException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
