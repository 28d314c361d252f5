package com.apptimize.example;

import com.apptimize.ApptimizeOptions;
import com.apptimize.stubs.ServerStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the example app under Robolectric (the host), with the SDK's servers replaced by the stand-in on 127.0.0.1:
 * mvn -B test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        ServerStandIn server = new ServerStandIn(0);
        System.setProperty(ApptimizeOptions.SERVER_URL_PROPERTY, server.getBaseUrl());
        try {
            Robolectric.buildActivity(ExampleActivity.class).setup();
            ShadowLooper.idleMainLooper();
            System.out.println("uploads received by the stand-in: " + server.getUploads().size());
        } finally {
            server.stop();
        }
    }
}
