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
    // the metadata the stand-in serves: values of an eventData group (each named at the hidden key ""), a flag schedule
    static final String METADATA = "{\"experiments\":[{\"\":1}],\"eventData\":[{\"values\":["
            + "{\"\":\"max_items\",\"value\":5},{\"\":\"discount\",\"value\":0.25},"
            + "{\"\":\"greeting\",\"value\":\"Hi\"},{\"\":\"title\",\"value\":\"Welcome back\"},"
            + "{\"\":\"button_color\",\"method\":\"green\"}]}],\"schedule\":{\"new_checkout\":[]}}";

    @Test
    public void run() throws Exception {
        ServerStandIn server = new ServerStandIn(0);
        server.setMetadata(METADATA);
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
