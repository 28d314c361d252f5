package com.apptimize;

import com.apptimize.stubs.ServerStandIn;
import java.lang.reflect.Field;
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
        Field disabled = db.class.getDeclaredField("disabled");
        disabled.setAccessible(true);
        disabled.setBoolean(null, false);
    }
}
