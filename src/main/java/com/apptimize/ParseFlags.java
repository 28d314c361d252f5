package com.apptimize;

// Opaque branch flag of the parsers; stays 0.
final class ParseFlags {
    static int mode = 0;
}
