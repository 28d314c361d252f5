package com.apptimize;

/** Thrown when the SDK is set up with settings it cannot use. */
public class ApptimizeException extends RuntimeException {
    public ApptimizeException(String message) {
        super(message);
    }
}
