package com.apptimize;

// Told whether loading one key worked.
interface Completion {
    void onComplete(String key, boolean loaded);
}
