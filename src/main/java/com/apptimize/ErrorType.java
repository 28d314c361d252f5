package com.apptimize;

/** Kinds of faults the SDK reports through its error reporter. */
enum ErrorType { MISMATCH, MAIN_THREAD_BLOCKED }
