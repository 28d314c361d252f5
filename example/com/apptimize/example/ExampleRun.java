package com.apptimize.example;

import com.apptimize.ApptimizeOptions;
import com.apptimize.stubs.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the example under Robolectric (the host): the server stand-in on 127.0.0.1, the SDK pointed at it
 * through ApptimizeOptions' server URL property, then ExampleActivity. Not a test (its name keeps it out of
 * surefire's default includes); run it with -Dtest=ExampleRun.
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
            Thread.sleep(500);
            ShadowLooper.idleMainLooper();
            ExampleActivity.print("server stand-in: metadata fetches", server.getMetadataFetches());
            ExampleActivity.print("server stand-in: uploads", server.getUploads().size());
        } finally {
            server.stop();
            System.clearProperty(ApptimizeOptions.SERVER_URL_PROPERTY);
        }
    }
}
