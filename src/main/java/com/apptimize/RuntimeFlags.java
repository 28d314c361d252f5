package com.apptimize;

// Opaque branch flag; stays false.
final class RuntimeFlags {
    static boolean enabled = false;
}
