package com.apptimize;

/** A dashboard message that parses as JSON but cannot be applied. */
class MessageException extends Exception {
    MessageException(String message, Throwable cause) {
        super(message, cause);
    }
}
