/*
 * Starts the SDK in onCreate, then reads a flag, three typed variables, a declared variable, a
 * code-block test, the experiment history and three identifiers, printing each answer. It then
 * registers listeners and sends four tracked values. Every call goes through the static facade in
 * the same method, right after setup, so each read sees whatever state setup left.
 */
package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;
import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;
import com.apptimize.ApptimizeTest;
import com.apptimize.ApptimizeVar;

/** A short app: starts the SDK with its app key, then calls each facade method once and prints what comes back. */
public class ExampleActivity extends Activity {
    /**
     * setup trims this key and throws ApptimizeException if it is blank or differs from an app key
     * set in the options' properties.
     */
    static final String APP_KEY = "example-app-key";

    /** A code block: baseline(), and the variant method that the served document picks. */
    public static class ButtonColor extends ApptimizeTest {
        @Override
        public void baseline() {
            print("runTest ran", "baseline");
        }

        public void green() {
            print("runTest ran", "green");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The 3000 ms metadata timeout is handed to setup inside the options.
        Apptimize.setup(this, APP_KEY, new ApptimizeOptions().setUpdateMetaDataTimeout(3000L));
        print("isReady", Apptimize.isReady());
        print("isFeatureFlagOn", Apptimize.isFeatureFlagOn("new_checkout"));
        print("getInteger", Apptimize.getInteger("max_items", 3));
        print("getDouble", Apptimize.getDouble("discount", 0.5));
        print("getString", Apptimize.getString("greeting", "Hello"));
        print("fetchVariable", Apptimize.fetchVariable(ApptimizeVar.createString("title", "Welcome")).value());
        print("runTest", Apptimize.runTest("button_color", new ButtonColor()));
        print("getExperimentHistory", Apptimize.getExperimentHistory());
        print("getUserId", Apptimize.getUserId());
        print("getInstallId", Apptimize.getInstallId());
        print("getAppKey", Apptimize.getAppKey());
        // The firstRun argument is ignored, so first and repeat runs print the same line.
        Apptimize.setOnExperimentRunListener((experiment, variant, firstRun) -> print("experiment run", experiment + "/" + variant));
        // Passing null clears the enrollment listener.
        Apptimize.setOnTestEnrollmentChangedListener(null);
        Apptimize.addOnExperimentsProcessedListener(() -> print("experiments processed", true));
        Apptimize.track("opened");
        Apptimize.track("purchase", 9.99);
        Apptimize.submitMetric("items", 2);
        Apptimize.setMetric("level", 4);
        print("tracked", "opened, purchase, items, level");
    }

    /**
     * Each line reads like "Apptimize.getAppKey -> value"; string concatenation turns a null value
     * into the text "null".
     */
    static void print(String call, Object value) {
        System.out.println("Apptimize." + call + " -> " + value);
    }
}
