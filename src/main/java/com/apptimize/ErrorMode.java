package com.apptimize;

// What AsyncDispatcher does with its task when the keys of a document can't be resolved.
enum ErrorMode {
    SILENT,
    RUN_ON_ERROR
}
