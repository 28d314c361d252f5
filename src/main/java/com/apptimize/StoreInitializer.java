package com.apptimize;

import android.content.Context;

import java.io.File;

/** A named store in the SDK's directory, opened (read from disk) by its initializer or on first use. */
final class StoreInitializer {
    private final Context context;
    private final String name;
    private ConfigStore store;

    StoreInitializer(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    Runnable getInitializer() {
        return new Runnable() {
            @Override
            public void run() {
                read();
            }
        };
    }

    synchronized ConfigStore read() {
        if (store == null) {
            store = new ConfigStore(new File(Storage.getInstance().initialize(context), name));
        }
        return store;
    }

    ConfigStore getStore() { return read(); }
    ConfigStore getStorage() { return read(); }
    ConfigStore database() { return read(); }
}
