/*
 * Wraps a PWError in a checked exception, and its two static helpers throw one when a check fails,
 * as DefaultTransaction.create uses them.
 */
package com.mobile.connect.error;

/**
 * Generic class all framework errors are wrapped in.
 */
public class PWException extends Exception {

    private PWError error;

    public PWException(PWError error) {
        // The message reads as type, colon, code, then message; a null error throws
        // NullPointerException here.
        super(error.getType() + ": " + error.getCode() + " " + error.getMessage());
        this.error =  error;
    }

    public static <T> T requireNonNull(T obj, PWError errorIfNull) throws PWException {
        if (obj == null)
            throw new PWException(errorIfNull);
        return obj;
    }

    public static void require(boolean valid, PWError errorIfNotValid) throws PWException {
        if (!valid)
            throw new PWException(errorIfNotValid);
    }

    public PWError getError() {
        return error;
    }
}
