package com.apptimize;

import java.lang.ref.WeakReference;

/** Saves a VariableStore when its delayed save comes due, unless the store is gone. */
final class WeakCallback implements Runnable {
    private final WeakReference<VariableStore> store;

    WeakCallback(VariableStore store) {
        this.store = new WeakReference<VariableStore>(store);
    }

    @Override
    public void run() {
        VariableStore target = store.get();
        if (target != null) {
            target.saveAll();
        }
    }
}
