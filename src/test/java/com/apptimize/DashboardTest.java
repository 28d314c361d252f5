package com.apptimize;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.apptimize.stubs.DashboardStandIn;
import com.apptimize.stubs.ServerStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    public static class ScreenActivity extends Activity {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            LinearLayout root = new LinearLayout(this);
            root.setId(1);
            TextView text = new TextView(this);
            text.setId(2);
            text.setText("hello");
            Button button = new Button(this);
            button.setId(3);
            root.addView(text);
            root.addView(button);
            setContentView(root);
        }
    }

    private ServerStandIn server;
    private DashboardStandIn dashboard;

    @Before
    public void start() throws Exception {
        server = new ServerStandIn(0);
        dashboard = new DashboardStandIn(0).begin();
    }

    @After
    public void stop() throws Exception {
        server.stop();
        dashboard.stop(1000);
        SdkTestSupport.reset();
    }

    @Test
    public void explore() throws Exception {
        SdkTestSupport.setup(SdkTestSupport.options(server).setDashboardUrl(dashboard.url()));
        Robolectric.buildActivity(ScreenActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertNotNull(dashboard.awaitConnection(5000));
        System.out.println("AUTH " + dashboard.authorizations);
        dashboard.send("{\"\":\"\"}");
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            String m = dashboard.awaitMessage(100);
            if (m != null) System.out.println("MSG " + (m.length() > 600 ? m.substring(0, 600) : m));
        }
    }
}
