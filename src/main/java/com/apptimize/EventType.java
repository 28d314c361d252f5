package com.apptimize;

// Kinds of problem reported to the AppAgent's error reporter.
enum EventType {
    EXCEPTION,
    SERIALIZATION_ERROR,
    CERTIFICATE,
    STORED_CONFIG,
    DIAGNOSTIC_TRIGGER,
    DEBUG_BUILD
}
