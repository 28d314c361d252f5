package com.apptimize;

// A document or a server answer that the SDK cannot use.
class ApiException extends RuntimeException {
    ApiException(String message) {
        super(message);
    }

    ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
