package com.apptimize;

import com.apptimize.stubs.ServerStandIn;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Starts the SDK as an app does (setup against the server stand-in) and puts the facade back after a test. */
final class SdkTestSupport {
    static final String APP_KEY = "app-key";

    private SdkTestSupport() {
    }

    static ApptimizeOptions options(ServerStandIn server) {
        return new ApptimizeOptions().setServerUrl(server.getBaseUrl()).setUpdateMetaDataTimeout(2000L);
    }

    static TestRunner setup(ServerStandIn server) {
        return setup(options(server));
    }

    static TestRunner setup(ApptimizeOptions options) {
        Apptimize.setup(RuntimeEnvironment.getApplication(), APP_KEY, options);
        ShadowLooper.idleMainLooper();
        return Apptimize.manager;
    }

    /** Idles the main looper until the condition holds, at most ms; whether it held. */
    static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        return waitFor(condition, ms, true);
    }

    /** The same; with idle false the main looper is left alone (a test may hold the main thread). */
    static boolean waitFor(BooleanSupplier condition, long ms, boolean idle) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (idle) {
                ShadowLooper.idleMainLooper();
            }
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Idles the main looper until done (at most the given time), then lets what is posted run. */
    static void settle(long millis, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
    }

    /** New app data: Storage keeps the directory of the first setup in the process (one app's data). */
    static void freshAppData() throws Exception {
        Field directory = Storage.class.getDeclaredField("directory");
        directory.setAccessible(true);
        directory.set(Storage.getInstance(), null);
    }

    /** Forgets the running SDK so that the next setup starts anew (on the same app data). */
    static void reset() throws Exception {
        Apptimize.manager = null;
        Apptimize.core = null;
        Apptimize.runtime = null;
        Apptimize.pendingListener = null;
        Apptimize.pendingEnrollmentListener = null;
        Apptimize.pendingProcessedListeners.clear();
        Field disabled = RunState.class.getDeclaredField("disabled");
        disabled.setAccessible(true);
        disabled.setBoolean(null, false);
    }
}
