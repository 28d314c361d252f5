package com.apptimize;

import java.util.Map;

/** Registers the dashboard link on its DataStore: tracked events and selected variants are sent to the dashboard. */
final class StoreListener implements ResultCallback, ExperimentListener {
    final ChangeListener outer;

    StoreListener(ChangeListener outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(CallbackResult result) {
        result.getDataStore().addTrackListener(this);
    }

    @Override
    public void onVariantSelected(long variantId) {
        outer.sendNotice(Long.toString(variantId));
    }

    @Override
    public void onEvent(String eventName, ActionKey tag, Map<String, Object> arguments) {
        outer.sendEvent(eventName, tag, arguments);
    }
}
