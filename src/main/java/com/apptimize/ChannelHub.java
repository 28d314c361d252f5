package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

// Keeps the values of the keys (event-data names) that metadata documents use, per session, and
// loads missing ones in the background before a document is applied (through its AsyncDispatcher).
class ChannelHub {
    static final String TAG = ChannelHub.class.getSimpleName();

    interface Sessions {
        EvalContext lookup(String sessionKey);
    }

    interface KeyLoader {
        Object load(String key) throws Exception;
    }

    final AtomicReference<Sessions> sessionProvider;
    final ExecutorService executor;
    final KeyLoader loader;
    final Map<String, Object> pending = new ConcurrentHashMap<>();
    final Set<String> knownKeys = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    final AsyncDispatcher dispatcher;

    ChannelHub(Sessions sessions, ExecutorService executor, KeyLoader loader) {
        this.sessionProvider = new AtomicReference<>(sessions);
        this.executor = executor;
        this.loader = loader;
        this.dispatcher = new AsyncDispatcher(this);
    }

    // The keys a document uses; it needs the session it belongs to.
    static Set<String> resolveKeys(MetadataDocument event, EvalContext session) {
        if (session == null) {
            throw new ApiException("unknown session " + event.getSessionKey());
        }
        Set<String> keys = new HashSet<>();
        for (ValueGroup data : event.getEventDataList()) {
            keys.add(data.getName());
        }
        return keys;
    }

    static void recordKeys(ChannelHub hub, Set<String> keys) {
        hub.knownKeys.addAll(keys);
    }
}
