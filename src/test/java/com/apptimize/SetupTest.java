package com.apptimize;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.apptimize.stubs.ServerStandIn;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    private ServerStandIn server;


    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void setupBuildsTheEngine() throws Exception {
        server = new ServerStandIn(0);
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key",
                new ApptimizeOptions().setServerUrl(server.getBaseUrl()).setUpdateMetaDataTimeout(100L));
        ShadowLooper.idleMainLooper();
        assertTrue(Apptimize.manager instanceof TestRunner);
        assertNotNull(Apptimize.manager.getDataStore());
    }
}
