/*
 * Checks the SDK's own background services under Robolectric against a local ServerStandIn: the
 * main-thread watchdog, the debuggable check, log-level gating, the rollout tier taken from the
 * install id, and disable(). Each test starts the SDK through SdkTestSupport.setup. stop() shuts
 * the server and calls SdkTestSupport.reset, so the next test's setup is not ignored as a second
 * call. reports() picks the error reporter's entries of one type.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import com.apptimize.stubs.ServerStandIn;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The SDK's own services: watchdog, debug check, log level, rollout tier, disable. */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {
    /**
     * Created before each test and stopped after it; SdkTestSupport.options points the SDK at its
     * base URL.
     */
    private ServerStandIn server;

    @Before
    public void start() throws Exception {
        server = new ServerStandIn(0);
    }

    @After
    public void stop() throws Exception {
        server.stop();
        // Clears Apptimize's static manager, core, runtime, pending listeners and
        // RunState.disabled, so the next test's setup runs again instead of being ignored.
        SdkTestSupport.reset();
    }

    /** Waits at most ms for the condition, idling the main looper between looks only when asked. */
    private static List<Object[]> reports(Object type) {
        // Keeps the reports whose element 0 is the very object given (identity compare, as with an
        // ErrorType constant); element 1 holds the payload, such as a BlockedThreadEvent.
        List<Object[]> found = new ArrayList<>();
        for (Object[] report : Apptimize.core.getErrorReporter().getReports()) {
            if (report[0] == type) {
                found.add(report);
            }
        }
        return found;
    }

    @Test
    public void watchdogReportsAMainThreadHeldBusy() throws Exception {
        SdkTestSupport.setup(server);
        Robolectric.buildActivity(Activity.class).create().start(); // foreground: the watchdog starts
        // For the first 5.5 s waitFor idles the main looper each round, so the main thread keeps
        // answering and no MAIN_THREAD_BLOCKED report may appear.
        assertFalse(SdkTestSupport.waitFor(() -> !reports(ErrorType.MAIN_THREAD_BLOCKED).isEmpty(), 5500, true));
        // With idle false, waitFor sleeps on the test's thread, which is the main thread here,
        // without servicing it; within 11 s the watchdog must report it blocked.
        assertTrue(SdkTestSupport.waitFor(() -> !reports(ErrorType.MAIN_THREAD_BLOCKED).isEmpty(), 11000, false));
        // The pause lets any further report arrive before counting, and the assert expects exactly
        // one.
        Thread.sleep(300);
        List<Object[]> blocked = reports(ErrorType.MAIN_THREAD_BLOCKED);
        assertEquals(1, blocked.size());
        String stack = ((BlockedThreadEvent) blocked.get(0)[1]).stack;
        // The captured stack is the held main thread's, so it contains this test method's frame.
        assertTrue(stack, stack.contains("watchdogReportsAMainThreadHeldBusy"));
    }

    @Test
    public void debugCheckTellsDebuggableFromReleaseApps() throws Exception {
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        // The flag is set on the application's shared ApplicationInfo and then cleared later, so
        // both setups see their own value.
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        forgetDebuggable();
        assertTrue(SdkTestSupport.setup(server).isDebug());
        SdkTestSupport.reset();
        info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        forgetDebuggable();
        assertFalse(SdkTestSupport.setup(server).isDebug());
        // DebugModeChecker names no class (DebugModeChecker:51): DEBUG_BUILD is never sent.
    }

    /**
     * Nulls StorageLocator's static debuggable field by reflection so the next setup reads the
     * flags anew; without it the second setup would keep the first answer.
     */
    private static void forgetDebuggable() throws Exception {
        Field debuggable = StorageLocator.class.getDeclaredField("debuggable");
        debuggable.setAccessible(true);
        debuggable.set(null, null);
    }

    @Test
    public void logLevelGatesTheSdkLines() throws Exception {
        SdkTestSupport.setup(SdkTestSupport.options(server).setLogLevel(ApptimizeOptions.LogLevel.VERBOSE));
        // At VERBOSE level setup writes at least one verbose line under the SDK's log tag.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.type == Log.VERBOSE && Apptimize.logTag.equals(item.tag)));
        SdkTestSupport.reset();
        SdkTestSupport.setup(SdkTestSupport.options(server).setLogLevel(ApptimizeOptions.LogLevel.ERROR));
        // Logs are cleared after the ERROR-level setup, so only the ignored second setup's warning
        // and the two reports are left to gate; at ERROR only one error line gets through.
        ShadowLog.clear();
        SdkTestSupport.setup(server); // ignored while running: a warning
        Apptimize.core.getErrorReporter().report(EventType.DIAGNOSTIC_TRIGGER);
        Apptimize.core.getErrorReporter().report(EventType.EXCEPTION, new IllegalStateException("failed"));
        assertEquals(1, ShadowLog.getLogs().size());
        assertEquals(Log.ERROR, ShadowLog.getLogs().get(0).type);
    }

    @Test
    public void rolloutTierFollowsTheUuid() throws Exception {
        SdkTestSupport.setup(server); // sampling, standard tier on: the install id's low 28 bits place it
        // The low 28 bits of the install id, divided by their maximum, give a share in [0, 1];
        // e.g. all 28 bits zero gives 0.0.
        double share = (UUID.fromString(Apptimize.getInstallId()).getLeastSignificantBits() & 0xfffffff) / (double) 0xfffffff;
        // The tiers are checked in this order: below EXTENDED's fraction gives EXTENDED, else
        // below STANDARD's gives STANDARD, else EXCLUDED.
        RolloutTier tier = share < RolloutTier.EXTENDED.getFraction() ? RolloutTier.EXTENDED
                : share < RolloutTier.STANDARD.getFraction() ? RolloutTier.STANDARD : RolloutTier.EXCLUDED;
        assertEquals(tier.getValue(), RolloutManager.getTierValue());
        // The override file is new File("", "") (RolloutManager:110): it is never read.
    }

    @Test
    public void disableGivesDefaultsAndSendsNothing() throws Exception {
        SdkTestSupport.setup(server);
        assertTrue(SdkTestSupport.waitFor(() -> server.getUploads().stream().anyMatch(u -> u.path.startsWith("/guid/")), 5000, true));
        SdkTestSupport.waitFor(() -> false, 500, true); // the dashboard link's handshake (GET /) may come after it
        // Every upload counted up to here is the baseline; disable() must add none.
        int uploads = server.getUploads().size();
        // Once disabled, every getter answers with the caller's default and track() sends nothing.
        Apptimize.disable();
        assertFalse(Apptimize.isReady());
        assertFalse(Apptimize.isFeatureFlagOn("flag"));
        assertEquals(7, Apptimize.getInteger("int", 7));
        assertEquals("fallback", Apptimize.getString("text", "fallback"));
        Apptimize.track("event");
        SdkTestSupport.setup(server); // ignored while disabled
        // The manager stays null because setup is ignored while RunState.disabled holds.
        assertNull(Apptimize.manager);
        SdkTestSupport.waitFor(() -> false, 500, true);
        assertEquals(uploads, server.getUploads().size());
    }
}
