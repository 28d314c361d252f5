package com.apptimize;

import android.app.Activity;
import android.os.Looper;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class c implements np {
    static final String a;
    private RefreshThread b = null;
    static AppAgent d;
    private static Comparator<Thread> c;
    private static final String[] e;

    // The strings are stored XOR-encoded and decoded once when the class is loaded.
    static {
        String[] encoded = {"", "", "", "", ""};
        e = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int key;
                switch (k % 5) {
                    case 0:
                        key = 24;
                        break;
                    case 1:
                        key = 27;
                        break;
                    case 2:
                        key = 40;
                        break;
                    case 3:
                        key = 97;
                        break;
                    default:
                        key = 3;
                        break;
                }
                chars[k] = (char) (chars[k] ^ key);
            }
            e[n] = new String(chars).intern();
        }
        a = c.class.getSimpleName();
        c = new sc();
    }

    public c(AppAgent context, co callback) {
        Logger.d(a, e[4]);
        d = context;
        if (callback == null) {
            b();
            if (Apptimize.h == 0) {
                return;
            }
        }
        callback.a(this);
        if (!callback.a()) {
            b();
        }
    }

    @Override
    public void a() {
        c();
    }

    @Override
    public void a(Activity activity) {
        b();
    }

    private void b() {
        if (this.b == null) {
            Logger.d(a, e[1]);
            this.b = new RefreshThread(this, 5000, null);
            this.b.setName(e[2]);
            this.b.start();
        }
    }

    private void c() {
        if (this.b != null) {
            Logger.d(a, e[0]);
            this.b.interrupt();
            this.b = null;
        }
    }

    // Splits the stack traces of all live threads into those whose id is in the given set and the rest.
    private static StackTraceReport a(Set<Long> set) {
        int flag = Apptimize.h;
        Thread thread = null;
        if (Looper.getMainLooper() != null) {
            thread = Looper.getMainLooper().getThread();
        }
        Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
        if (thread != null && !allStackTraces.containsKey(thread)) {
            allStackTraces.put(thread, thread.getStackTrace());
        }
        Map<Thread, StackTraceElement[]> treeMap = new TreeMap<>(c);
        Map<Thread, StackTraceElement[]> treeMap2 = new TreeMap<>(c);
        for (Map.Entry<Thread, StackTraceElement[]> entry : allStackTraces.entrySet()) {
            if (entry.getValue() != null && entry.getValue().length > 0) {
                if (set.contains(entry.getKey().getId())) {
                    treeMap.put(entry.getKey(), entry.getValue());
                    if (flag != 0) {
                        treeMap2.put(entry.getKey(), entry.getValue());
                    }
                } else {
                    treeMap2.put(entry.getKey(), entry.getValue());
                }
            }
            if (flag != 0) {
                break;
            }
        }
        return new StackTraceReport(a(treeMap, thread), a(treeMap2, thread));
    }

    private static String a(Map<Thread, StackTraceElement[]> map, Thread thread) {
        int flag = Apptimize.h;
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> entry : map.entrySet()) {
            if (entry.getValue() != null && entry.getValue().length > 0) {
                if (entry.getKey() == thread) {
                    stringBuilder.append("");
                }
                stringBuilder.append(a(entry.getKey()));
                stringBuilder.append("");
                stringBuilder.append(a(entry.getValue()));
                stringBuilder.append("");
            }
            if (flag != 0) {
                break;
            }
        }
        return stringBuilder.toString();
    }

    private static String a(Thread thread) {
        return thread.getName() + " " + thread.getState();
    }

    private static String a(StackTraceElement[] stackTraceElementArr) {
        int flag = Apptimize.h;
        if (stackTraceElementArr == null || stackTraceElementArr.length == 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        int length = stackTraceElementArr.length;
        int i = 0;
        while (i < length) {
            StackTraceElement stackTraceElement = stackTraceElementArr[i];
            if (stringBuilder.length() > 0) {
                stringBuilder.append(e[3]);
            }
            stringBuilder.append(stackTraceElement.toString());
            i++;
            if (flag != 0) {
                break;
            }
        }
        return stringBuilder.toString();
    }

    static StackTraceReport access$400(Set set) {
        return a(set);
    }

    static String access$600(Thread thread) {
        return a(thread);
    }
}
