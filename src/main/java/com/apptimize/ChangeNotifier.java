package com.apptimize;

import android.content.Context;

/** The version of one shared store, in the app's private storage so every process sees it; also the store's lock. */
class ChangeNotifier {
    private final Context context;
    private final String key;
    private long version;

    ChangeNotifier(Context context, String name) {
        this.context = context;
        this.key = ChangeNotifier.class.getName() + name;
        refresh();
    }

    synchronized void refresh() {
        version = Long.parseLong(ComponentRegistry.getInstance().getString(context, key, "0"));
    }

    synchronized long getVersion() {
        return version;
    }

    synchronized void notifyChanged() {
        refresh();
        version++;
        ComponentRegistry.getInstance().putString(context, key, Long.toString(version));
    }
}
