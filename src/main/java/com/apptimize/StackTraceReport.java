package com.apptimize;

/** Stack dump of the watched threads (summary) and of all other threads (details). */
class StackTraceReport {
    final String summary;
    final String details;

    StackTraceReport(String summary, String details) {
        this.summary = summary;
        this.details = details;
    }
}
