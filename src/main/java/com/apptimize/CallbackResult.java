package com.apptimize;

/** What a ResultCallback is given: the DataStore that answered. */
public interface CallbackResult {
    DataStore getDataStore();
}
