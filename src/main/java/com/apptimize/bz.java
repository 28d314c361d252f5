package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class bz implements ml {
    static final String f;
    private eo c;
    private final wt e;
    private ez h;
    private dh g;
    private volatile boolean a = false;
    bn d = new bn();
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

    public bz(qi provider, eo context) {
        this.c = context;
        this.e = new wt(this, provider, context);
        this.e.a(wt.g, new es(this, context));
        this.e.a(wt.h, new ey(this));
        this.e.a(wt.g, new ew(this, context));
        try {
            this.h = new nd(this).a(i[12], bz.class.getDeclaredMethod("", long.class))
                    .a(i[15], bz.class.getDeclaredMethod("", String.class, double.class))
                    .a(i[11], bz.class.getDeclaredMethod("", String.class, double.class)).a(context.d());
            this.g = new lp(this).a(i[13], bz.class.getDeclaredMethod("", Map.class)).a(context.d());
        } catch (NoSuchMethodException ex) {
            rv.l(f, i[14], ex);
        }
        b();
    }

    @Override
    public long c() {
        try {
            return vj.a(t1.b(this.d.b()));
        } catch (JSONException ex) {
            rv.d(f, i[6], ex);
            this.c.f().a(ro.E, ex);
            return 0L;
        }
    }

    @Override
    public void b() {
        this.e.d();
    }

    @Override
    public void e() {
        this.c.d().b();
        this.e.a();
    }

    @Override
    public void d() {
        this.c.d().b();
        this.h.b(c());
    }

    public synchronized void g() {
        this.a = true;
        this.e.c();
    }

    protected synchronized bn h() {
        return this.d;
    }

    protected synchronized long a() {
        return this.b;
    }

    protected synchronized void a(bn newState) {
        int flag = cl.i;
        if (!this.a) {
            this.c.d().b();
            if (newState.e() < 0L) {
                throw new IllegalStateException(i[7]);
            }
            if (newState.e() < this.b) {
                rv.k(f, i[9]);
            } else if (newState.e() == this.b) {
                rv.f(f, i[8]);
            } else {
                this.b = newState.e();
                HashSet<Object> keys = new HashSet<>();
                for (i entry : newState.c()) {
                    keys.add(entry.b.i());
                    if (flag != 0) {
                        break;
                    }
                }
                boolean found = false;
                List<i> remaining = new ArrayList<>();
                // Keep only the current entries whose key does not appear in the new state.
                for (i entry : this.d.c()) {
                    if (keys.contains(entry.b.i())) {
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
                    boolean sameRevision = this.d.e() == newState.e();
                    if (!sameRevision) {
                        this.d = new bn(this.d.d(), remaining, this.d.e() + 1L);
                    }
                    if ((sameRevision || flag != 0) && !remaining.equals(this.d.c())) {
                        this.d = new bn(this.d.d(), remaining, this.d.e() + (remaining.isEmpty() ? 0L : 1L));
                    }
                }
                this.h.a(c());
            }
        }
    }

    protected synchronized void a(long id) {
        sh.a(i[2], Long.valueOf(id));
        if (!this.a) {
            i entry = (i) this.d.d().get(id);
            sh.b(i[1], entry);
            if (entry != null) {
                entry.b();
                f();
                this.h.b(i[0], c(), Long.valueOf(id));
            }
        }
    }

    protected synchronized void b(String name, double value) {
        int flag = cl.i;
        if (!this.a) {
            for (i entry : this.d.d().values()) {
                rv.i(f, i[4] + entry.b.j() + i[3]);
                entry.a.a(name, value);
                if (flag != 0) {
                    break;
                }
            }
            f();
            this.h.b(i[5], c(), name, Double.valueOf(value));
        }
    }

    protected synchronized void a(String name, double value) {
        int flag = cl.i;
        if (!this.a) {
            for (i entry : this.d.d().values()) {
                rv.i(f, i[19] + entry.b.j() + i[18]);
                entry.a.b(name, value);
                if (flag != 0) {
                    break;
                }
            }
            f();
            this.h.b(i[20], c(), name, Double.valueOf(value));
        }
    }

    private synchronized void f() {
        this.d = new bn(this.d.d(), this.d.c(), this.d.e() + 1L);
    }

    protected synchronized void a(Map<Long, i> map, List<i> list) {
        if (map == null) {
            map = this.d.d();
        }
        if (list == null) {
            list = this.d.c();
        }
        if (this.c.d().c()) {
            long next = this.d.e() + 1L;
            this.d = new bn(map, list, next);
            if (this.c.d().c()) {
                this.e.a();
            }
        } else {
            // Serialize the new state and pass it on through a(Map).
            try {
                a(t1.b(new bn(map, list, -1L).b()));
            } catch (JSONException ex) {
                rv.f(f, i[10]);
                this.c.f().a(ro.E, ex);
            }
        }
    }

    private synchronized void a(Map<Object, Object> map) {
        if (this.c.d().c()) {
            try {
                bn parsed = bn.b(t1.a(map), this.c);
                a(parsed.d(), parsed.c());
                return;
            } catch (JSONException ex) {
                rv.f(f, i[17]);
                this.c.f().a(ro.E, ex);
                if (cl.i == 0) {
                    return;
                }
            }
        }
        this.g.a(i[16], map);
    }
}
