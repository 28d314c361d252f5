package com.apptimize;

/**
 * InitTask's view tracker (the repo's ViewTracker is the per-view one): follows the app's activities with
 * ActivityViewTracker, which applies the visual changes and describes the screen to the dashboard link.
 */
final class ScreenTracker {
    final ActivityViewTracker tracker;

    ScreenTracker(ActivityListener monitor, AppAgent core, ConfigSource runtime) {
        TestRunner runner = Apptimize.manager;
        tracker = runner == null ? null : new ActivityViewTracker(runner.getContext().getClassLoader(), monitor,
                runner.getCallbacks(), core, runner.getDataStore(), runtime.diskStore, runtime.images,
                TestRunner.isTrackingEnabled(runner.getProperties()));
    }
}
