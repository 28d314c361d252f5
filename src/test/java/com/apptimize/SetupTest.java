package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Build;
import com.apptimize.stubs.ServerStandIn;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    private ServerStandIn server;

    @Before
    public void start() throws Exception {
        server = new ServerStandIn(0);
        // Forgets Storage's remembered directory, so this test's setup picks its app data anew
        // rather than the first setup's in the process.
        SdkTestSupport.freshAppData();
    }

    @After
    public void stop() throws Exception {
        server.stop();
        SdkTestSupport.reset();
    }

    @Test
    public void setupGivesAReadyEngineAnInstallIdAndTheAppsFilesDir() throws Exception {
        SdkTestSupport.setup(server);
        assertTrue(Apptimize.isReady());
        assertEquals(SdkTestSupport.APP_KEY, Apptimize.getAppKey());
        String installId = Apptimize.getInstallId();
        // The round trip through UUID.fromString only matches if the id is already in canonical
        // UUID text.
        assertEquals(installId, UUID.fromString(installId).toString());
        File appFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        assertTrue(appFile.getParentFile().isDirectory());
        // A file the app writes before startup traffic must survive the SDK's work that runs while
        // waitFor idles the looper.
        Files.write(appFile.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        assertTrue(SdkTestSupport.waitFor(() -> server.getUploads().stream()
                .anyMatch(u -> u.path.equals("/guid/" + SdkTestSupport.APP_KEY) && installId.equals(u.body)), 5000));
        assertEquals("kept", new String(Files.readAllBytes(appFile.toPath()), StandardCharsets.UTF_8));
        // A next start reads the install id at key "" (StorageLocator:51), where the first run stores the app version (StorageLocator:87).
    }

    @Test
    public void setupRefusesABlankAppKeyAndIgnoresASecondCall() throws Exception {
        // Both the empty and the whitespace-only key must throw; fail(key) names the key that got
        // through.
        for (String key : new String[] {"", "  "}) {
            try {
                Apptimize.setup(RuntimeEnvironment.getApplication(), key, SdkTestSupport.options(server));
                fail(key);
            } catch (ApptimizeException expected) {
            }
        }
        TestRunner first = SdkTestSupport.setup(server);
        // A second call with another key leaves the first manager and app key in place.
        Apptimize.setup(RuntimeEnvironment.getApplication(), "other-key", SdkTestSupport.options(server));
        assertSame(first, Apptimize.manager);
        assertEquals(SdkTestSupport.APP_KEY, Apptimize.getAppKey());
    }

    @Test
    public void anUnsupportedPlatformHooksNoActivities() throws Exception {
        SdkTestSupport.setup(server);
        int sdk = Build.VERSION.SDK_INT;
        // Cleared first, so a non-null monitor afterwards could only come from the task run below.
        Apptimize.activityMonitor = null;
        // SDK_INT is faked to 8 and restored in finally, so later tests see the real level even if
        // the task throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 8);
        try {
            // Runs the startup task directly and synchronously with a new SdkTaskHost, bypassing
            // Apptimize.setup.
            new InitStartupTask(new SdkTaskHost(RuntimeEnvironment.getApplication(), SdkTestSupport.APP_KEY,
                    SdkTestSupport.options(server)), false).run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertNull(Apptimize.activityMonitor);
    }
}
