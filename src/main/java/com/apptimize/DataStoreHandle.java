/*
 * Wraps a DataStore so it can be handed back as a CallbackResult, returning the same instance it
 * was given.
 */
package com.apptimize;

final class DataStoreHandle implements CallbackResult {
    private final DataStore dataStore;

    DataStoreHandle(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    @Override
    public DataStore getDataStore() {
        return dataStore;
    }
}
