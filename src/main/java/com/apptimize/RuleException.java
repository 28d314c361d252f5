package com.apptimize;

/** A bucketing seed rule of an unknown kind. */
class RuleException extends Exception {
    RuleException(String message) {
        super(message);
    }
}
