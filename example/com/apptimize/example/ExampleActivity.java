package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;
import com.apptimize.ApptimizeTest;
import com.apptimize.ApptimizeVar;

import java.util.Map;

/** The example app: sets the SDK up with an app key, then calls each facade method once and prints what it returns. */
public class ExampleActivity extends Activity {
    static final String APP_KEY = "ExampleAppKey0123456789";

    /** A code-block test: the SDK runs the variant's method of that name, else baseline(). */
    public static class CheckoutTest extends ApptimizeTest {
        String ran;

        @Override
        public void baseline() {
            ran = "baseline";
        }

        public void variation1() {
            ran = "variation1";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Apptimize.setup(this, APP_KEY, new ApptimizeOptions().setUpdateMetaDataTimeout(2000L));
        print("setup: manager", Apptimize.manager);
        print("isReady", Apptimize.isReady());
        print("isFeatureFlagOn(new_checkout)", Apptimize.isFeatureFlagOn("new_checkout"));
        print("getInteger(max_items, 3)", Apptimize.getInteger("max_items", 3));
        print("getDouble(discount, 0.1)", Apptimize.getDouble("discount", 0.1));
        print("getString(greeting, Hello)", Apptimize.getString("greeting", "Hello"));
        ApptimizeVar<String> title = ApptimizeVar.createString("title", "Welcome");
        print("fetchVariable(title).value()", Apptimize.fetchVariable(title).value());
        CheckoutTest test = new CheckoutTest();
        print("runTest(checkout) threw", Apptimize.runTest("checkout", test));
        print("runTest(checkout) ran", test.ran);
        Map<Long, Map<String, Object>> history = Apptimize.getExperimentHistory();
        print("getExperimentHistory", history);
        print("getUserId", Apptimize.getUserId());
        print("getInstallId", Apptimize.getInstallId());
        print("getAppKey", Apptimize.getAppKey());
        Apptimize.track("opened");
        Apptimize.track("purchase", 9.99);
        Apptimize.submitMetric("cart_value", 42.0);
        Apptimize.setMetric("level", 7.0);
        print("track/submitMetric/setMetric", "queued");
        Apptimize.setOnExperimentRunListener(new Apptimize.OnExperimentRunListener() {
            @Override
            public void onExperimentRun(String experimentName, String variantName, boolean firstRun) {
                print("onExperimentRun", experimentName + " / " + variantName + " / " + firstRun);
            }
        });
        Apptimize.setOnTestEnrollmentChangedListener(new Apptimize.OnTestEnrollmentChangedListener() {
            @Override
            public void onEnrolledInTest(com.apptimize.ApptimizeTestInfo testInfo) {
                print("onEnrolledInTest", testInfo);
            }

            @Override
            public void onUnenrolledInTest(com.apptimize.ApptimizeTestInfo testInfo, Apptimize.UnenrollmentReason reason) {
                print("onUnenrolledInTest", testInfo + " / " + reason);
            }
        });
        Apptimize.addOnExperimentsProcessedListener(new Apptimize.OnExperimentsProcessedListener() {
            @Override
            public void onExperimentsProcessed() {
                print("onExperimentsProcessed", "called");
            }
        });
        print("listeners", "set");
    }

    static void print(String call, Object value) {
        System.out.println("[example] " + call + " -> " + value);
    }
}
