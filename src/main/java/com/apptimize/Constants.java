package com.apptimize;

/** The kind of an event record, given to its builder and written with it. */
enum Constants {
    SYSTEM,
    INTEGER_TYPE,
    LIST_TYPE,
    LIST_REMOVED,
    DEFAULT_KEY,
    PREVIOUS_USER,
    SERIALIZED_ACTION,
    EMPTY_ACTION,
    TIMED_DEFAULT,
    TIME_GAP,
    EXPERIMENTS,
    EXPERIMENTS_UPDATE,
    PROPERTIES
}
