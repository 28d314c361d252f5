/*
 * Maps each LogLevel constant's ordinal to a fixed number, from 1 for VERBOSE up to 5 for ERROR,
 * giving a lookup table for switching on log levels.
 */
package com.apptimize;

import com.apptimize.ApptimizeOptions.LogLevel;

class LogLevelOrdinals {
    static final int[] ordinalMap;

    static {
        // Sized by values(), so any level not assigned below keeps 0.
        ordinalMap = new int[LogLevel.values().length];
        // Catching NoSuchFieldError lets the table load even when a named constant is absent at
        // runtime; that slot is simply left unset.
        try {
            ordinalMap[LogLevel.VERBOSE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[LogLevel.DEBUG.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            ordinalMap[LogLevel.INFO.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            ordinalMap[LogLevel.WARNING.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
        try {
            ordinalMap[LogLevel.ERROR.ordinal()] = 5;
        } catch (NoSuchFieldError e5) {
        }
    }
}
