/*
 * Performs SDK startup for an owning startup task. If the platform is unsupported it logs and
 * stops; otherwise it verifies the environment using config and overrides loaded from the owner's
 * context. It then prepares and configures the run state, attaches the runtime to the core, posts
 * a startup event unless suspended, and starts the runtime. It finishes by installing an activity
 * monitor suited to the OS version and, when one is set, building the lifecycle and screen
 * trackers that share it.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Build;

class InitTask extends BaseTask {
    // String table, XOR-decoded once at class load
    private static final String[] strings = {"", "", "", "", "", ""};
    final boolean enableQALogs;
    final InitStartupTask owner;

    static {
        for (int i = 0; i < strings.length; i++) {
            strings[i] = decode(strings[i]);
        }
    }

    InitTask(InitStartupTask task, boolean enableQALogs) {
        this.owner = task;
        this.enableQALogs = enableQALogs;
    }

    /**
     * Each character is XORed with mask(i), so applying the same step again restores the input;
     * interning lets equal results share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ mask(i));
        }
        return new String(chars).intern();
    }

    /**
     * The key repeats every five characters; for example, index 7 gives 7 % 5 = 2, so the mask is
     * 95.
     */
    private static int mask(int index) {
        switch (index % 5) {
            case 0:
                return 46;
            case 1:
                return 73;
            case 2:
                return 95;
            case 3:
                return 118;
            default:
                return 111;
        }
    }

    @Override
    public void run() {
        if (!Apptimize.isPlatformSupported()) {
            Logger.log(strings[5]);
            Logger.error(Apptimize.logTag, strings[0]);
            return;
        } else if (Apptimize.runtime.isFeatureEnabled(strings[3]) && RunState.verifyEnvironment(this.owner.owner.context, Apptimize.core, this.enableQALogs, Apptimize.runtime.loadConfig(this.owner.owner.context), Apptimize.runtime.loadOverrides(this.owner.owner.context))) {
            Logger.log(strings[2]);
        } else {
            Logger.log(strings[4]);
            Logger.error(Apptimize.logTag, strings[1]);
        }
        RunState.prepare();
        Apptimize.runtime.attach(Apptimize.core);
        RunState.configure(Apptimize.core, this.owner.owner.context, Apptimize.runtime.loadConfig(this.owner.owner.context), Apptimize.runtime.loadOverrides(this.owner.owner.context));
        if (!RunState.isSuspended()) {
            Apptimize.core.getEventQueue().post(CoreEvent.STARTUP);
        }
        Apptimize.runtime.start();
        // Below ICE_CREAM_SANDWICH the monitor is built from the context's class loader and can
        // hook the context directly only if it is an Activity; newer versions use the factory, and
        // the trackers below are built only if a monitor was set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Apptimize.activityMonitor = new ActivityLifecycleManager(this.owner.owner.context.getClassLoader());
            if (this.owner.owner.context instanceof Activity) {
                Apptimize.activityMonitor.hookActivity((Activity) this.owner.owner.context);
            }
        } else {
            Apptimize.activityMonitor = ActivityMonitors.create(this.owner.owner.context);
        }
        if (Apptimize.activityMonitor != null) {
            Apptimize.lifecycleManager = new LifecycleManager(Apptimize.activityMonitor, Apptimize.core, Apptimize.runtime);
            Apptimize.viewTracker = new ScreenTracker(Apptimize.activityMonitor, Apptimize.core, Apptimize.runtime);
            Apptimize.activityMonitor.addListener(Apptimize.manager.getDataStore());
        }
    }
}
