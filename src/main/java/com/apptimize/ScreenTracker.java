/*
 * Wraps an ActivityViewTracker built from the engine's context, callbacks and data store and the
 * runtime's disk store and image cache.
 */
package com.apptimize;

/** InitTask's view tracker: follows the app's activities with ActivityViewTracker. */
final class ScreenTracker {
    final ActivityViewTracker tracker;

    ScreenTracker(ActivityListener monitor, AppAgent core, ConfigSource runtime) {
        TestRunner runner = Apptimize.manager;
        // Stays null while Apptimize.manager is unset.
        tracker = runner == null ? null : new ActivityViewTracker(runner.getContext().getClassLoader(), monitor,
                runner.getCallbacks(), core, runner.getDataStore(), runtime.diskStore, runtime.images,
                TestRunner.isTrackingEnabled(runner.getProperties()));
    }
}
