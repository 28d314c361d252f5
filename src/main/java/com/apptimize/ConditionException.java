package com.apptimize;

/** A targeting condition that cannot be read or resolved. */
class ConditionException extends RuntimeException {
    ConditionException(String message) {
        super(message);
    }
}
