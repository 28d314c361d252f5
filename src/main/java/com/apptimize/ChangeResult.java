package com.apptimize;

/** What ChangeListener.register gives its callbacks: the dashboard link and the DataStore behind it. */
final class ChangeResult implements CallbackResult {
    final ChangeListener channel;

    ChangeResult(ChangeListener channel) {
        this.channel = channel;
    }

    @Override
    public DataStore getDataStore() {
        return channel.dataStore;
    }
}
