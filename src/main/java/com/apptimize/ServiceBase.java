/*
 * Keeps one WebSocket to the dashboard open while it is wanted. start() and flush() set the wanted
 * flag and hand state changes to a ServiceStateTask, whose work comes back through startWork and
 * stopWork; the Link's callbacks then move the state to ACTIVE or IDLE. Messages sent while not
 * ACTIVE wait in an outbox until the link opens, and a link that goes idle while wanted is retried
 * through RetryTimer. State, link, wanted and pendingTask change under this object's lock.
 */
package com.apptimize;

import java.net.URI;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/** The SDK's WebSocket link to the dashboard (JWT in the handshake), reopened after a delay while wanted. */
class ServiceBase {
    static final String TAG = ServiceBase.class.getSimpleName();

    /** Schedules one RefreshTimerTask (kept as pendingTask) after a delay in seconds. */
    final class RetryTimer {
        private Timer timer;

        void schedule(long seconds) {
            synchronized (ServiceBase.this) {
                // A non-null pendingTask means a retry is already armed, so repeated calls never
                // stack timers; flush() cancels and clears it. With seconds = 5 the task runs
                // after 5000 ms.
                if (pendingTask == null) {
                    if (timer == null) {
                        // A daemon timer, so a pending retry never keeps the process alive.
                        timer = new Timer(TAG, true);
                    }
                    pendingTask = new RefreshTimerTask(ServiceBase.this);
                    timer.schedule(pendingTask, seconds * 1000L);
                }
            }
        }
    }

    private final class Link extends WebSocketClient {
        Link(URI uri, String token) {
            // The signed token travels as a Bearer Authorization header of the handshake.
            super(uri, Collections.singletonMap("Authorization", "Bearer " + token));
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            // Each callback passes its own Link so the outer methods can ignore a replaced one.
            opened(this);
        }

        @Override
        public void onMessage(String text) {
            received(text);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            closed(this, code, reason);
        }

        @Override
        public void onError(Exception e) {
            // Errors are only logged here; state changes come from onOpen and onClose.
            Logger.warnWithCause(TAG, "Dashboard link error", e);
        }
    }

    private final String baseUrl;
    private final JwtSigner signer;
    private final SenderListener listener;
    private final AppAgent agent;
    private final EventListener stateTask = new ServiceStateTask(this);
    /**
     * Unsent message texts wait here, in a buffer built with a size of 100.
     */
    private final MessageBuffer<String> outbox = new MessageBuffer<>(100);
    final RetryTimer timer = new RetryTimer();
    ServiceState state = ServiceState.IDLE;
    TimerTask pendingTask;
    private boolean wanted;
    private Link link;

    ServiceBase(String baseUrl, JwtSigner signer, SenderListener listener, AppAgent agent) {
        this.baseUrl = baseUrl;
        this.signer = signer;
        this.listener = listener;
        this.agent = agent;
    }

    /** Opens the link (now if idle) and keeps it open. */
    synchronized void start() {
        wanted = true;
        // When already starting or active, only wanted is set, which keeps opened() from closing
        // the new link.
        if (state == ServiceState.IDLE) {
            stateTask.run();
        }
    }

    /** Closes the link, stops reconnecting and drops unsent messages. */
    synchronized void flush() {
        wanted = false;
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
        clear();
        // A link still connecting is closed by opened() once it sees wanted is false.
        if (state == ServiceState.ACTIVE) {
            stateTask.run();
        }
    }

    /** Drops the messages that wait for the link. */
    void clear() {
        outbox.drain();
    }

    /** Reconnects when the link is wanted and down (the retry timer's task). */
    synchronized void refresh() {
        if (wanted && state == ServiceState.IDLE) {
            stateTask.run();
        }
    }

    /** The link went idle: arm the retry timer if it is still wanted. */
    synchronized void handleIdle() {
        if (wanted) {
            stateTask.scheduleTimeout();
        }
    }

    synchronized boolean isConnected() {
        return state == ServiceState.ACTIVE;
    }

    /** The dashboard's host name, named in connection errors. */
    String getLabel() {
        return URI.create(baseUrl).getHost();
    }

    synchronized void send(JSONObject message) {
        String text = message.toString();
        if (state == ServiceState.ACTIVE && link != null) {
            try {
                link.send(text);
                return;
            } catch (WebsocketNotConnectedException e) {
                Logger.debug(TAG, "Dashboard link is closing; message kept");
            }
        }
        outbox.add(text);
    }

    /** Called with state STARTING: opens the WebSocket asynchronously. */
    void startWork() {
        try {
            // connect() returns at once and the outcome arrives through onOpen or onClose; if
            // building, signing or connecting throws, the state goes back to IDLE and a retry is
            // armed while wanted.
            link = new Link(URI.create(baseUrl), signer.sign(listener.claims()));
            link.connect();
        } catch (Exception e) {
            Logger.errorWithCause(TAG, "Cannot open the dashboard link to " + baseUrl, e);
            link = null;
            state = ServiceState.IDLE;
            handleIdle();
        }
    }

    /** Called with state ACTIVE: closes the WebSocket; closed() makes the state IDLE. */
    void stopWork() {
        if (link != null) {
            link.close();
        }
    }

    private synchronized void opened(Link from) {
        // Events from a link that has since been replaced or dropped are ignored.
        if (from != link) {
            return;
        }
        state = ServiceState.ACTIVE;
        Logger.info(TAG, "Dashboard link open: " + baseUrl);
        // flush() ran while connecting, so the new link is closed at once.
        if (!wanted) {
            stopWork();
            return;
        }
        for (String message : outbox.drain()) {
            link.send(message);
        }
    }

    /**
     * Runs outside the lock on the socket's thread; bad JSON is logged and dropped, and a failing
     * handler is logged so the link keeps reading.
     */
    private void received(String text) {
        JSONObject message;
        try {
            message = new JSONObject(text);
        } catch (JSONException e) {
            Logger.warn(TAG, "Dashboard message is not JSON: " + text);
            return;
        }
        try {
            listener.onMessage(message, agent);
        } catch (RuntimeException e) {
            Logger.errorWithCause(TAG, "Dashboard message failed: " + text, e);
        }
    }

    private synchronized void closed(Link from, int code, String reason) {
        if (from != link) {
            return;
        }
        link = null;
        state = ServiceState.IDLE;
        Logger.info(TAG, "Dashboard link closed: " + code + ' ' + reason);
        // IdleStateCheckTask is handed to Executor rather than run inside this locked callback.
        Executor.execute(TAG, new IdleStateCheckTask(this));
    }
}
