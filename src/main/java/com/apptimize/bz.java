package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.Adler32;

import org.json.JSONException;

public class bz implements EventLifecycle {
    static final String f;
    private AppAgent c;
    private final VariableStore e;
    final ChangeNotifier notifier;
    private EventUploader h;
    private LegacyUploader g;
    private volatile boolean a = false;
    Config d = new Config();
    long b = -1L;
    private static final String[] i;

    // The strings are stored XOR-encoded and decoded once when the class is loaded.
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        i = new String[encoded.length];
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
            i[n] = new String(chars).intern();
        }
        f = bz.class.getSimpleName();
    }

    public bz(ChangeNotifier notifier, StoreInitializer provider, AppAgent context) {
        this.c = context;
        this.notifier = notifier;
        this.e = new VariableStore(notifier, provider, context);
        this.e.register(VariableStore.jsonObjectStore, new SyncStateValue(this, context));
        this.e.register(VariableStore.longStore, new SyncRevisionValue(this));
        this.e.register(VariableStore.jsonObjectStore, new SyncStateValue(this, context));
        try {
            this.h = new MethodBinder(this).bind(i[12], bz.class.getDeclaredMethod("a", long.class))
                    .bind(i[15], bz.class.getDeclaredMethod("b", String.class, double.class))
                    .bind(i[11], bz.class.getDeclaredMethod("a", String.class, double.class)).build(context.d());
            this.g = new MapMethodBinder(this).a(i[13], bz.class.getDeclaredMethod("a", Map.class)).a(context.d());
        } catch (NoSuchMethodException ex) {
            Logger.l(f, i[14], ex);
        }
        onResume();
    }

    @Override
    public long getChecksum() {
        try {
            return checksum(JsonUtils.toMap(this.d.toJson()));
        } catch (JSONException ex) {
            Logger.d(f, i[6], ex);
            this.c.f().a(EventType.SERIALIZATION_ERROR, ex);
            return 0L;
        }
    }

    @Override
    public void onResume() {
        this.e.loadAll();
    }

    @Override
    public void onPause() {
        this.c.d().b();
        this.e.saveSoon();
    }

    @Override
    public void onStop() {
        this.c.d().b();
        this.h.b(getChecksum());
    }

    public synchronized void g() {
        this.a = true;
        this.e.disable();
    }

    protected synchronized Config h() {
        return this.d;
    }

    protected synchronized long a() {
        return this.b;
    }

    protected synchronized void a(Config newState) {
        int flag = AttributeBase.mode;
        if (!this.a) {
            this.c.d().b();
            if (newState.getRevision() < 0L) {
                throw new IllegalStateException(i[7]);
            }
            if (newState.getRevision() < this.b) {
                Logger.k(f, i[9]);
            } else if (newState.getRevision() == this.b) {
                Logger.f(f, i[8]);
            } else {
                this.b = newState.getRevision();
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
                for (StateEntry entry : this.d.getUpdates()) {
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
                if (found) {
                    boolean sameRevision = this.d.getRevision() == newState.getRevision();
                    if (!sameRevision) {
                        this.d = new Config(this.d.getOverrides(), remaining, this.d.getRevision() + 1L);
                    }
                    if ((sameRevision || flag != 0) && !remaining.equals(this.d.getUpdates())) {
                        this.d = new Config(this.d.getOverrides(), remaining, this.d.getRevision() + (remaining.isEmpty() ? 0L : 1L));
                    }
                }
                this.h.a(getChecksum());
            }
        }
    }

    protected synchronized void a(long id) {
        Preconditions.log(i[2], Long.valueOf(id));
        if (!this.a) {
            StateEntry entry = this.d.getOverrides().get(id);
            Preconditions.check(i[1], entry);
            if (entry != null) {
                entry.markParticipated();
                f();
                this.h.send(i[0], getChecksum(), Long.valueOf(id));
            }
        }
    }

    protected synchronized void b(String name, double value) {
        int flag = AttributeBase.mode;
        if (!this.a) {
            for (StateEntry entry : this.d.getOverrides().values()) {
                Logger.i(f, i[4] + entry.getName() + i[3]);
                entry.addValue(name, value);
                if (flag != 0) {
                    break;
                }
            }
            f();
            this.h.send(i[5], getChecksum(), name, Double.valueOf(value));
        }
    }

    protected synchronized void a(String name, double value) {
        int flag = AttributeBase.mode;
        if (!this.a) {
            for (StateEntry entry : this.d.getOverrides().values()) {
                Logger.i(f, i[19] + entry.getName() + i[18]);
                entry.setValue(name, value);
                if (flag != 0) {
                    break;
                }
            }
            f();
            this.h.send(i[20], getChecksum(), name, Double.valueOf(value));
        }
    }

    private synchronized void f() {
        this.d = new Config(this.d.getOverrides(), this.d.getUpdates(), this.d.getRevision() + 1L);
    }

    protected synchronized void a(Map<Long, StateEntry> map, List<StateEntry> list) {
        if (map == null) {
            map = this.d.getOverrides();
        }
        if (list == null) {
            list = this.d.getUpdates();
        }
        if (this.c.d().c()) {
            long next = this.d.getRevision() + 1L;
            this.d = new Config(map, list, next);
            if (this.c.d().c()) {
                this.e.saveSoon();
            }
        } else {
            // Serialize the new state and pass it on through a(Map).
            try {
                a(JsonUtils.toMap(new Config(map, list, -1L).toJson()));
            } catch (JSONException ex) {
                Logger.f(f, i[10]);
                this.c.f().a(EventType.SERIALIZATION_ERROR, ex);
            }
        }
    }

    /** A checksum of the state that does not hang on the order of the map's entries. */
    private static long checksum(Map<Object, Object> map) {
        Adler32 sum = new Adler32();
        sum.update(new TreeMap<Object, Object>(map).toString().getBytes());
        return sum.getValue();
    }

    private synchronized void a(Map<Object, Object> map) {
        if (this.c.d().c()) {
            try {
                Config parsed = Config.fromJson(JsonUtils.toJsonObject(map), this.c);
                a(parsed.getOverrides(), parsed.getUpdates());
                return;
            } catch (JSONException ex) {
                Logger.f(f, i[17]);
                this.c.f().a(EventType.SERIALIZATION_ERROR, ex);
                if (AttributeBase.mode == 0) {
                    return;
                }
            }
        }
        this.g.a(i[16], map);
    }
}
