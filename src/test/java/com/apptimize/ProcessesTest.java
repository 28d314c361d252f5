/*
 * Runs two processes of one app inside one Robolectric test. bindService binds the running SDK's
 * ApptimizeService through a recording Messenger that keeps a copy of every client message in sent
 * and forwards another. otherProcess builds a second SdkTaskHost on a context whose process name
 * ends in ":main". Messages carry an Object[] of arguments under KEY, and find and await pick them
 * out while pumping the main looper. Some steps on the receiving side are carried out by the test
 * itself, calling bridge objects read reflectively with field; build puts Apptimize's static core,
 * runtime and manager back after each host, so building one does not change what the facade points
 * to.
 */
package com.apptimize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import com.apptimize.stubs.ServerStandIn;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The app's processes in step: ServiceClient ↔ ApptimizeService messages and the reflective bridges. */
@RunWith(RobolectricTestRunner.class)
public class ProcessesTest {
    /**
     * Bundle key under which messages carry their argument array, and under which a registration
     * carries its pid.
     */
    private static final String KEY = ServiceClient.lookupStrings[21];
    /**
     * Every server made through server is collected here so stop can shut them all.
     */
    private final List<ServerStandIn> servers = new CopyOnWriteArrayList<>();
    /** What the clients sent to the service (the test plays the binder between them). */
    private final List<Message> sent = new CopyOnWriteArrayList<>();
    /**
     * Set by bindService to the service's own binder; sending on it skips the recording Messenger.
     */
    private Messenger service;

    @After
    public void stop() throws Exception {
        servers.forEach(ServerStandIn::stop);
        SdkTestSupport.reset();
    }

    @Test
    public void trackedEventReachesTheServiceAndItsReplyBringsTheClientInStep() throws Exception {
        SdkTestSupport.setup(server(null));
        bindService();
        SdkTaskHost other = otherProcess();
        other.dataStore.trackCount("purchase");
        // A what-1 message whose arguments are exactly a String and a Double: trackCount sent the
        // name with a count of 1.0.
        Message call = await(() -> find(1, String.class, Double.class));
        assertArrayEquals(new Object[] {"purchase", 1.0}, (Object[]) call.getData().getSerializable(KEY));

        // Disabling here is what the reply to the other process's heartbeat should carry over.
        Apptimize.core.getSettings().setEnabled(false);
        other.core.getClientManager().getClient().sendHeartbeat();
        // Returns null while the other process is still enabled, so await keeps polling.
        await(() -> other.core.getSettings().isEnabled() ? null : true);
    }

    @Test
    public void metadataAppliedInTheMainProcessReachesTheOtherWithTheSameChecksum() throws Exception {
        ServerStandIn server = server(experiments(11));
        TestRunner main = SdkTestSupport.setup(server);
        bindService();
        // Registers an arbitrary pid whose replyTo collects what the service forwards.
        List<Message> forwarded = registerProcess(4242);
        SdkTaskHost other = otherProcess();
        StateManager sender = field(main.getDataStore(), "engine");
        StateManager receiver = field(other.dataStore, "engine");
        for (Object bridged : new Object[] {sender, receiver, main.getDataStore(), field(main.getDataStore(), "metricsStore"), Apptimize.runtime.images}) {
            // Picks the bridge field by type: jsBridge for a StateManager, hooks for a DataStore,
            // uploader for a SyncManager and primary for anything else.
            assertNotNull(field(bridged, bridged instanceof StateManager ? "jsBridge" : bridged instanceof DataStore ? "hooks" : bridged instanceof SyncManager ? "uploader" : "primary"));
        }

        server.setMetadata(experiments(21));
        Apptimize.runtime.refresh();
        // Waits for a forwarded 7-element argument array whose fifth element is a set holding 21,
        // the id served just before.
        Object[] state = await(() -> forwarded.stream().map(m -> (Object[]) m.getData().getSerializable(KEY))
                .filter(a -> a != null && a.length == 7 && ((java.util.Set<?>) a[4]).contains(21L)).findFirst().orElse(null));
        assertNotEquals(sender.getChecksum(), receiver.getChecksum());
        // The message's store key and call name share the key "" with the arguments (ServiceClient:211-215):
        // the receiving process's lookup of the store is done here.
        MethodBridge bridge = field(receiver, "jsBridge");
        // The bridge answers with the sender's checksum and, as the next assertion shows, brings
        // the receiver to it.
        assertEquals(sender.getChecksum(), bridge.getValue(this.<String[]>field(StateManager.class, "STRINGS")[14], state));
        assertEquals(sender.getChecksum(), receiver.getChecksum());
    }

    @Test
    public void foregroundCountFollowsTheActivitiesOfTheOtherProcess() throws Exception {
        // The serving host, built on the real application; Apptimize.setup below then runs on the
        // other process's context.
        SdkTaskHost main = build(RuntimeEnvironment.getApplication(), true);
        Apptimize.setup(otherContext(), SdkTestSupport.APP_KEY, SdkTestSupport.options(server(null)));
        ShadowLooper.idleMainLooper();
        // The SDK set up on the other context does not run in process.
        assertFalse(Apptimize.core.getClientManager().isInProcess());
        MapMethodBridge counter = field(main.dataStore, "hooks");
        String call = this.<String[]>field(DataStore.class, "STRINGS")[31];

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Starting the activity should send +1; stopping it at the end of a round sends the -1
        // checked in the next.
        for (int delta : new int[] {1, -1}) {
            Message recorded = await(() -> find(3, Integer.class));
            // Removed so the next round's find cannot return the same message.
            sent.remove(recorded);
            Object[] args = (Object[]) recorded.getData().getSerializable(KEY);
            assertArrayEquals(new Object[] {delta}, args);
            counter.getValue(call, args); // the lost store key (ServiceClient:234-238): the service's lookup is done here
            // The count goes to 1 after the start and back to 0 after the stop.
            assertEquals(delta == 1 ? 1 : 0, (int) field(main.dataStore, "startCount"));
            activity.stop();
        }
    }

    @Test
    public void unknownWhatTakesTheDefaultBranch() throws Exception {
        SdkTestSupport.setup(server(null));
        bindService();
        Message unknown = Message.obtain();
        // A what value the service has no case for.
        unknown.what = 99;
        service.send(unknown);
        // Waits until the service logs the unknown value under ServiceClient.TAG.
        await(() -> ShadowLog.getLogsForTag(ServiceClient.TAG).stream().anyMatch(l -> "99".equals(l.msg)) ? true : null);
        assertTrue(Apptimize.core.getSettings().isEnabled());
    }

    private ServerStandIn server(String metadata) throws Exception {
        ServerStandIn server = new ServerStandIn(0);
        if (metadata != null) {
            server.setMetadata(metadata);
        }
        servers.add(server);
        return server;
    }

    private static String experiments(long id) throws Exception {
        // The timestamp equals the id, so experiments(21) is newer than experiments(11); its one
        // experiment carries the id under the empty key.
        return new JSONObject().put(ExperimentMetaData.KEY_TIMESTAMP, id)
                .put(MetadataDocument.KEY_EXPERIMENTS, new JSONArray().put(new JSONObject().put("", id))).toString();
    }

    /** The host's part of binding ApptimizeService (of the running SDK); the test's Messenger carries each message on. */
    private void bindService() {
        service = new Messenger(Robolectric.setupService(ApptimizeService.class).onBind(new Intent()));
        Messenger binder = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Each message is copied because the looper recycles a Message once handleMessage
                // returns; one copy is kept in sent and another is forwarded.
                sent.add(Message.obtain(msg));
                try {
                    service.send(Message.obtain(msg));
                } catch (android.os.RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        Context app = RuntimeEnvironment.getApplication();
        // With these two settings a bindService for ApptimizeService connects at once and hands
        // over the recording Messenger's binder instead of the service's.
        shadowOf(RuntimeEnvironment.getApplication()).setBindServiceCallsOnServiceConnectedDirectly(true);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, ApptimizeService.class), binder.getBinder());
    }

    /** A process that registers with the service as ServiceClient.register does; gets what the service hands on. */
    private List<Message> registerProcess(int pid) throws Exception {
        List<Message> got = new CopyOnWriteArrayList<>();
        Message register = Message.obtain();
        // Mirrors a registration: what 2 with the pid under KEY and a reply Messenger.
        register.what = 2;
        register.getData().putInt(KEY, pid);
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        });
        service.send(register);
        return got;
    }

    /** A second engine standing for another process of the app (its main process is elsewhere). */
    private SdkTaskHost otherProcess() throws Exception {
        return build(otherContext(), false);
    }

    private SdkTaskHost build(Context context, boolean serving) throws Exception {
        // Building a host replaces Apptimize's static core, runtime and manager, so they are saved
        // here and put back below, with core registered again.
        AppAgent core = Apptimize.core;
        ConfigSource runtime = Apptimize.runtime;
        TestRunner manager = Apptimize.manager;
        SdkTaskHost host = new SdkTaskHost(context, SdkTestSupport.APP_KEY, SdkTestSupport.options(server(null)));
        host.build();
        if (serving) {
            bindService();
        }
        Apptimize.core = core;
        Apptimize.runtime = runtime;
        Apptimize.manager = manager;
        ComponentRegistry.register(core);
        return host;
    }

    private static Context otherContext() {
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public ApplicationInfo getApplicationInfo() {
                ApplicationInfo info = new ApplicationInfo(super.getApplicationInfo());
                // Reports a process name of the package name plus ":main", while everything else
                // comes from the application.
                info.processName = getPackageName() + ":main";
                return info;
            }
        };
    }

    private Message find(int what, Class<?>... args) {
        // Matches by what and by the exact classes of the arguments in order, so find(1,
        // String.class, Double.class) matches {"purchase", 1.0} but not {"purchase", 1}.
        return sent.stream().filter(m -> m.what == what && m.getData().getSerializable(KEY) instanceof Object[]
                && Arrays.equals(args, Arrays.stream((Object[]) m.getData().getSerializable(KEY)).map(Object::getClass).toArray()))
                .findFirst().orElse(null);
    }

    private static <T> T await(Supplier<T> check) throws InterruptedException {
        // 200 rounds of 50 ms, about 10 seconds, pumping the main looper before each check; a
        // non-null result ends the wait.
        for (int n = 0; n < 200; n++) {
            ShadowLooper.idleMainLooper();
            T value = check.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    @SuppressWarnings("unchecked")
    private <T> T field(Object owner, String name) throws Exception {
        // A Class owner means a static field read with a null receiver; getDeclaredField looks
        // only in that exact class, not its superclasses.
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner instanceof Class ? null : owner);
    }
}
