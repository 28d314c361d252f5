/*
 * Loads one key's value through the hub's loader, puts a non-null value into the hub's pending
 * map, and then reports to the completion.
 */
package com.apptimize;

// Loads the value of one key into the ChannelHub, then tells the completion.
class KeySubmitTask implements Runnable {
    private final AsyncDispatcher dispatcher;
    private final String key;
    private final Completion completion;

    KeySubmitTask(AsyncDispatcher dispatcher, String key, Completion completion) {
        this.dispatcher = dispatcher;
        this.key = key;
        this.completion = completion;
    }

    @Override
    public void run() {
        boolean loaded = false;
        try {
            // A null value or any exception counts as not loaded; exceptions are logged and not
            // rethrown.
            Object value = dispatcher.hub.loader.load(key);
            if (value != null) {
                dispatcher.hub.pending.put(key, value);
                loaded = true;
            }
        } catch (Exception e) {
            Logger.warn(ChannelHub.TAG, "Key not loaded: " + key, e);
        }
        // Reached on every path, so the completion always learns of the key, with loaded false on
        // null or failure.
        completion.onComplete(key, loaded);
    }
}
