package com.apptimize;

/**
 * Builds a new AppAgent from a fresh SettingsStore, a Scheduler and a snapshot of that same store,
 * then registers it before returning.
 */
final class EngineFactory extends DebugFlags<AppAgent> {
    @Override
    public AppAgent compute() {
        final SettingsStore newSettings = new SettingsStore();
        final AppAgent newEngine = new AppAgent(newSettings, new Scheduler(), new SettingsSnapshot(newSettings));
        ComponentRegistry.register(newEngine);
        return newEngine;
    }
}
