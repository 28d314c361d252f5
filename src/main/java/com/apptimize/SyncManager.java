/*
 * Keeps the experiment results (overrides keyed by id, a list of updates, and a revision) and
 * syncs them with the client through bound uploaders. Participation and metric calls change the
 * entries in place, then raise the revision and send a checksum of the whole state.
 * applyServerState merges a newer server state, and update replaces the state when the client
 * manager is active; otherwise it goes through a(Map) to the legacy uploader. Every state change
 * holds the instance lock, and disable stops all later changes.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.Adler32;

import org.json.JSONException;

public class SyncManager implements EventLifecycle {
    static final String TAG;
    private AppAgent agent;
    private final VariableStore store;
    final ChangeNotifier notifier;
    private MethodBridge uploader;
    private MapMethodBridge legacyUploader;
    private volatile boolean disabled = false;
    /**
     * The state object is replaced on each change, but the override entries inside it are shared
     * between old and new objects.
     */
    Config state = new Config();
    /**
     * The revision of the last accepted server state; starting at -1, the first state with
     * revision 0 or more is accepted.
     */
    long revision = -1L;
    private static final String[] strings;

    // The strings are stored XOR-encoded and decoded once when the class is loaded.
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int key;
                switch (k % 5) {
                    case 0:
                        key = 93;
                        break;
                    case 1:
                        key = 23;
                        break;
                    case 2:
                        key = 81;
                        break;
                    case 3:
                        key = 70;
                        break;
                    default:
                        key = 11;
                        break;
                }
                chars[k] = (char) (chars[k] ^ key);
            }
            // Interned, so each decoded string is shared with equal string constants.
            strings[n] = new String(chars).intern();
        }
        TAG = SyncManager.class.getSimpleName();
    }

    public SyncManager(ChangeNotifier notifier, StoreInitializer provider, AppAgent context) {
        this.agent = context;
        this.notifier = notifier;
        this.store = new VariableStore(notifier, provider, context);
        // Registering these values lets the store load and save the state and the revision.
        this.store.register(VariableStore.jsonObjectStore, new SyncStateValue(this, context));
        this.store.register(VariableStore.longStore, new SyncRevisionValue(this));
        this.store.register(VariableStore.jsonObjectStore, new SyncStateValue(this, context));
        try {
            // The methods are found by name and parameter types, so renaming any of them or
            // changing their parameters makes getDeclaredMethod throw, which is logged below.
            this.uploader = new MethodBinder(this).bind(strings[12], SyncManager.class.getDeclaredMethod("a", long.class))
                    .bind(strings[15], SyncManager.class.getDeclaredMethod("b", String.class, double.class))
                    .bind(strings[11], SyncManager.class.getDeclaredMethod("a", String.class, double.class)).build(context.getClientManager());
            this.legacyUploader = new MapMethodBinder(this).bind(strings[13], SyncManager.class.getDeclaredMethod("a", Map.class)).build(context.getClientManager());
        } catch (NoSuchMethodException ex) {
            Logger.warn(TAG, strings[14], ex);
        }
        // Loads the saved state at the end of construction, after the bindings exist.
        onResume();
    }

    @Override
    public long getChecksum() {
        try {
            // The state is turned into a map and summed; if it cannot be serialized, the error is
            // reported and 0 is returned.
            return checksum(JsonUtils.toMap(this.state.toJson()));
        } catch (JSONException ex) {
            Logger.debug(TAG, strings[6], ex);
            this.agent.getErrorReporter().report(EventType.SERIALIZATION_ERROR, ex);
            return 0L;
        }
    }

    @Override
    public void onResume() {
        this.store.loadAll();
    }

    @Override
    public void onPause() {
        // The client manager is made ready before the store schedules its save.
        this.agent.getClientManager().ensureReady();
        this.store.saveSoon();
    }

    @Override
    public void onStop() {
        this.agent.getClientManager().ensureReady();
        // On stop, the client is sent the checksum of the current state.
        this.uploader.requestSync(getChecksum());
    }

    public synchronized void disable() {
        // Once set, applyServerState and the participation and metric methods do nothing.
        this.disabled = true;
        this.store.disable();
    }

    protected synchronized Config getState() {
        return this.state;
    }

    protected synchronized long getRevision() {
        return this.revision;
    }

    protected synchronized void applyServerState(Config newState) {
        int flag = AttributeBase.mode;
        if (!this.disabled) {
            this.agent.getClientManager().ensureReady();
            // A negative revision throws. An older revision is only logged as debug and a repeated
            // one as an error; neither changes the state.
            if (newState.getRevision() < 0L) {
                throw new IllegalStateException(strings[7]);
            }
            if (newState.getRevision() < this.revision) {
                Logger.debug(TAG, strings[9]);
            } else if (newState.getRevision() == this.revision) {
                Logger.error(TAG, strings[8]);
            } else {
                this.revision = newState.getRevision();
                // The ids of the server's updates say which local updates the server already
                // holds.
                HashSet<Object> keys = new HashSet<>();
                for (StateEntry entry : newState.getUpdates()) {
                    keys.add(entry.getId());
                    if (flag != 0) {
                        break;
                    }
                }
                boolean found = false;
                List<StateEntry> remaining = new ArrayList<>();
                // Keep only the current entries whose key does not appear in the new state.
                for (StateEntry entry : this.state.getUpdates()) {
                    if (keys.contains(entry.getId())) {
                        found = true;
                        if (flag == 0) {
                            continue;
                        }
                    }
                    remaining.add(entry);
                    if (flag != 0) {
                        break;
                    }
                }
                // For example, with local revision 5, local update ids {1, 3} and a server state
                // of revision 7 with ids {1, 2}: 1 is found, only 3 remains, and the state becomes
                // revision 6 with updates [3].
                if (found) {
                    boolean sameRevision = this.state.getRevision() == newState.getRevision();
                    if (!sameRevision) {
                        this.state = new Config(this.state.getOverrides(), remaining, this.state.getRevision() + 1L);
                    }
                    if ((sameRevision || flag != 0) && !remaining.equals(this.state.getUpdates())) {
                        this.state = new Config(this.state.getOverrides(), remaining, this.state.getRevision() + (remaining.isEmpty() ? 0L : 1L));
                    }
                }
                // A checksum is sent after every accepted server revision, even when no local
                // update was dropped.
                this.uploader.requestSync(getChecksum());
            }
        }
    }

    protected synchronized void a(long id) {
        Preconditions.log(strings[2], Long.valueOf(id));
        if (!this.disabled) {
            // Only an id found among the overrides is marked; an unknown id changes nothing and
            // sends nothing.
            StateEntry entry = this.state.getOverrides().get(id);
            Preconditions.check(strings[1], entry);
            if (entry != null) {
                entry.markParticipated();
                // The revision is raised before the checksum is taken, so the sent checksum covers
                // the change.
                bumpRevision();
                this.uploader.send(strings[0], getChecksum(), Long.valueOf(id));
            }
        }
    }

    protected synchronized void b(String name, double value) {
        int flag = AttributeBase.mode;
        if (!this.disabled) {
            for (StateEntry entry : this.state.getOverrides().values()) {
                Logger.info(TAG, strings[4] + entry.getName() + strings[3]);
                // Adds to each entry's running total for the metric: an entry holding 2.0 for "x"
                // holds 5.0 after b("x", 3.0).
                entry.addValue(name, value);
                if (flag != 0) {
                    break;
                }
            }
            bumpRevision();
            this.uploader.send(strings[5], getChecksum(), name, Double.valueOf(value));
        }
    }

    protected synchronized void a(String name, double value) {
        int flag = AttributeBase.mode;
        if (!this.disabled) {
            for (StateEntry entry : this.state.getOverrides().values()) {
                Logger.info(TAG, strings[19] + entry.getName() + strings[18]);
                // Unlike b, this replaces each entry's value for the metric instead of adding to
                // it.
                entry.setValue(name, value);
                if (flag != 0) {
                    break;
                }
            }
            bumpRevision();
            this.uploader.send(strings[20], getChecksum(), name, Double.valueOf(value));
        }
    }

    private synchronized void bumpRevision() {
        // A new Config with the same overrides and updates and the revision plus one.
        this.state = new Config(this.state.getOverrides(), this.state.getUpdates(), this.state.getRevision() + 1L);
    }

    protected synchronized void update(Map<Long, StateEntry> map, List<StateEntry> list) {
        // A null map or list keeps the current one, so a caller can replace just one of them.
        if (map == null) {
            map = this.state.getOverrides();
        }
        if (list == null) {
            list = this.state.getUpdates();
        }
        if (this.agent.getClientManager().isActive()) {
            long next = this.state.getRevision() + 1L;
            // When the client manager is active, the state is replaced with the next revision and
            // a save is scheduled.
            this.state = new Config(map, list, next);
            if (this.agent.getClientManager().isActive()) {
                this.store.saveSoon();
            }
        } else {
            // Serialize the new state and pass it on through a(Map).
            try {
                // Revision -1 marks this serialized state as not yet numbered.
                a(JsonUtils.toMap(new Config(map, list, -1L).toJson()));
            } catch (JSONException ex) {
                Logger.error(TAG, strings[10]);
                this.agent.getErrorReporter().report(EventType.SERIALIZATION_ERROR, ex);
            }
        }
    }

    /** A checksum of the state that does not hang on the order of the map's entries. */
    private static long checksum(Map<Object, Object> map) {
        Adler32 sum = new Adler32();
        // The TreeMap orders the top-level keys, so maps with the same entries give the same
        // checksum whatever order they were built in.
        sum.update(new TreeMap<Object, Object>(map).toString().getBytes());
        return sum.getValue();
    }

    private synchronized void a(Map<Object, Object> map) {
        // When the client manager is active, the map is parsed and applied locally through update;
        // otherwise it goes to the legacy uploader.
        if (this.agent.getClientManager().isActive()) {
            try {
                Config parsed = Config.fromJson(JsonUtils.toJsonObject(map), this.agent);
                update(parsed.getOverrides(), parsed.getUpdates());
                return;
            } catch (JSONException ex) {
                Logger.error(TAG, strings[17]);
                this.agent.getErrorReporter().report(EventType.SERIALIZATION_ERROR, ex);
                // With mode 0, a map that cannot be parsed is reported and dropped, not sent.
                if (AttributeBase.mode == 0) {
                    return;
                }
            }
        }
        this.legacyUploader.send(strings[16], map);
    }
}
