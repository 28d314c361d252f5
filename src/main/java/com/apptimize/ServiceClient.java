/*
 * Talks to ApptimizeService across processes through a Messenger, sending registration, events,
 * sync requests, heartbeats and shutdown, and handling the service's replies. A bind is requested
 * at most once until reset. register() sends this process id with a reply Messenger and, once that
 * send succeeds, counts down connectedLatch, which sendMessage waits on before every send. Most
 * outgoing messages are wrapped in SendTask and run on a single-thread executor, so callers never
 * block on that wait. Version replies schedule delayed refresh checks per store key, and
 * verifyEvent compares a store's value with the value the service expected.
 */
package com.apptimize;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

class ServiceClient extends BaseClient {

    final Context context;

    final SettingsStore settingsStore;

    private final ClientManager clientManager;

    /**
     * Read once in the constructor and attached to registration, event, sync and heartbeat
     * messages to identify this process.
     */
    private final int processId;
    private ThreadProvider looperProvider;

    /**
     * This class only clears it, in reset. register and sendMessage dereference it, so it must be
     * set before they run.
     */
    Messenger serviceMessenger = null;

    /**
     * Guarded by this instance's monitor. Once true, bind() does nothing until reset() clears it.
     */
    private boolean bindRequested = false;

    /**
     * Set by the first sendShutdown call so that later calls queue nothing.
     */
    boolean shutdownSent = false;

    /**
     * Has a count of one. awaitConnection blocks on it until register() sends successfully.
     * reset() swaps in a fresh latch, so later sends wait for a new registration.
     */
    private CountDownLatch connectedLatch = new CountDownLatch(1);

    ClientListener listener = null;

    private Messenger replyMessenger;

    /**
     * Maps a store key to its scheduled DelayedRefreshTask. Only handleVersion touches it, inside
     * a lock on that store's ChangeNotifier.
     */
    private Map<String, Future> pendingChecks = new HashMap();

    private ServiceConnection connection = new ConnectionCallbacks(this);

    /**
     * A single daemon thread, so submitted SendTasks run one at a time and away from the caller's
     * thread.
     */
    private SerialExecutor executor = new SerialExecutor(Executors.newSingleThreadExecutor(Scheduler.daemon(ThreadProvider.class)));
    static final String TAG;
    static final String[] lookupStrings;

    static {
        // Each string's characters are XORed with a key that cycles over five values by position
        // and then interned. lookupStrings supplies bundle keys, log messages, a format string and
        // one event name by index.
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[22];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 94;
                        break;
                    case 1:
                        key = 120;
                        break;
                    case 2:
                        key = 119;
                        break;
                    case 3:
                        key = 36;
                        break;
                    default:
                        key = 84;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            decoded[index] = new String(chars).intern();
        }
        lookupStrings = decoded;
        TAG = ServiceClient.class.getSimpleName();
    }

    public ServiceClient(ClientManager clientManager, Context context, SettingsStore settingsDispatcher) {
        int flag = ClientManager.flag;
        this.clientManager = clientManager;
        this.context = context;
        this.settingsStore = settingsDispatcher;
        this.processId = Process.myPid();
        this.looperProvider = ThreadProvider.getInstance();
        // Messages sent to this Messenger are handled by IncomingHandler on the ThreadProvider's
        // looper, not on the thread that built the client.
        this.replyMessenger = new Messenger(new IncomingHandler(this, this.looperProvider.getLooper()));
        if (flag != 0) {
            BaseTask.state = !BaseTask.state;
        }
    }

    /**
     * Called after a DeadObjectException. It drops the messenger, replaces the latch so senders
     * wait again, and clears bindRequested so the next awaitConnection binds again.
     */
    public void reset() {
        this.serviceMessenger = null;
        this.connectedLatch = new CountDownLatch(1);
        synchronized (this) {
            this.bindRequested = false;
        }
    }

    @Override // com.apptimize.BaseClient
    public int getProcessId() {
        return this.processId;
    }

    @Override
    public void bind() {
        synchronized (this) {
            if (this.bindRequested) {
                return;
            }
            this.bindRequested = true;
        }
        // Flag 1 is Context.BIND_AUTO_CREATE, which creates the service if it is not already
        // running.
        this.context.bindService(new Intent(this.context, ApptimizeService.class), this.connection, 1);
    }

    /**
     * After the first request bind() returns at once, so this mainly blocks until register()
     * counts the latch down. It has no timeout.
     */
    private void awaitConnection() throws InterruptedException {
        bind();
        this.connectedLatch.await();
    }

    /**
     * Sends message code 2 with the process id and the reply Messenger. It makes up to three
     * attempts and retries only on TransactionTooLargeException. The latch is released only by a
     * successful send, so senders stay blocked if every attempt fails.
     */
    final void register() {
        int flag = ClientManager.flag;
        Bundle bundle = new Bundle();
        bundle.putInt(lookupStrings[21], this.processId);
        Message message = Message.obtain();
        message.what = 2;
        message.replyTo = this.replyMessenger;
        message.setData(bundle);
        boolean retry = true;
        int attempt = 0;
        while (retry && attempt < 3) {
            retry = false;
            try {
                this.serviceMessenger.send(message);
                this.connectedLatch.countDown();
            } catch (RemoteException e) {
                // Only an oversized transaction is retried, after a short pause.
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    retry = true;
                    try {
                        Thread.sleep(30L);
                    } catch (InterruptedException interrupted) {
                        if (flag != 0) {
                            Logger.error(TAG, lookupStrings[20], e);
                        }
                    }
                } else {
                    Logger.error(TAG, lookupStrings[20], e);
                }
            }
            attempt++;
            // When ClientManager.flag is nonzero, the loop ends after its first pass whatever
            // retry says.
            if (flag != 0) {
                return;
            }
        }
    }

    final void onDisconnected() {
    }

    /**
     * Each pass waits for the connection and then sends. A TransactionTooLargeException retries
     * after 30 ms, for up to three passes in total. Any other RemoteException, or an interrupt
     * while waiting, is logged and ends the loop.
     */
    final void sendMessage(Message message) {
        int flag = ClientManager.flag;
        boolean retry = true;
        int attempt = 0;
        while (retry && attempt < 3) {
            retry = false;
            try {
                awaitConnection();
                this.serviceMessenger.send(message);
            } catch (DeadObjectException e) {
                // DeadObjectException subclasses RemoteException, so its catch has to come first.
                // After the reset, this call does not resend the message.
                reset();
            } catch (RemoteException e2) {
                // Only an oversized transaction is retried, after a short pause.
                if (TransactionTooLargeException.class.isAssignableFrom(e2.getClass())) {
                    retry = true;
                    try {
                        Thread.sleep(30L);
                    } catch (InterruptedException interrupted) {
                        // An interrupted pause leaves retry set, so the next attempt still goes
                        // ahead.
                        if (flag != 0) {
                            Logger.error(TAG, lookupStrings[1], e2);
                        }
                    }
                } else {
                    Logger.error(TAG, lookupStrings[1], e2);
                }
            } catch (InterruptedException e3) {
                Logger.error(TAG, lookupStrings[0], e3);
            }
            attempt++;
            if (flag != 0) {
                return;
            }
        }
    }

    @Override
    public void queueEvent(String eventName, String checksum, long value, Object[] args) {
        Checksum.checkSerializable(args);
        Bundle bundle = new Bundle();
        bundle.putString(lookupStrings[7], eventName);
        bundle.putString(lookupStrings[11], checksum);
        bundle.putLong(lookupStrings[9], value);
        bundle.putInt(lookupStrings[10], this.processId);
        bundle.putSerializable(lookupStrings[8], args);
        Message message = Message.obtain();
        message.what = 1;
        message.setData(bundle);
        // For code 1 events, when the ClientManager is in process the message goes straight to
        // handleQueued and, with flag zero, is not sent on. Otherwise a SendTask delivers it
        // through the executor.
        if (this.clientManager.isInProcess()) {
            this.clientManager.handleQueued(message);
            if (ClientManager.flag == 0) {
                return;
            }
        }
        SerialExecutor executor = this.executor;
        SendTask runnable = new SendTask(this, message);
        executor.submit(runnable);
    }

    @Override
    public void recordEvent(String eventName, String checksum, long value, Object[] args) {
        Checksum.checkSerializable(args);
        Bundle bundle = new Bundle();
        bundle.putString(lookupStrings[4], eventName);
        bundle.putString(lookupStrings[5], checksum);
        bundle.putLong(lookupStrings[6], value);
        bundle.putInt(lookupStrings[3], this.processId);
        bundle.putSerializable(lookupStrings[2], args);
        Message message = Message.obtain();
        message.what = 3;
        message.setData(bundle);
        // The same routing as queueEvent, using code 3, handleRecorded and its own set of bundle
        // keys.
        if (this.clientManager.isInProcess()) {
            this.clientManager.handleRecorded(message);
            if (ClientManager.flag == 0) {
                return;
            }
        }
        SerialExecutor executor = this.executor;
        SendTask runnable = new SendTask(this, message);
        executor.submit(runnable);
    }

    @Override
    public void setListener(ClientListener eventListener) {
        this.listener = eventListener;
    }

    @Override
    public void requestSync() {
        Message message = Message.obtain();
        // Code 4 carries the process id in arg1 rather than in a bundle, and sets replyTo so an
        // answer can come back through replyMessenger.
        message.what = 4;
        message.arg1 = this.processId;
        message.replyTo = this.replyMessenger;
        SerialExecutor executor = this.executor;
        SendTask runnable = new SendTask(this, message);
        executor.submit(runnable);
    }

    @Override
    public void sendHeartbeat() {
        Message message = Message.obtain();
        // Code 5 carries only the process id and no replyTo.
        message.what = 5;
        message.arg1 = this.processId;
        SerialExecutor executor = this.executor;
        SendTask runnable = new SendTask(this, message);
        executor.submit(runnable);
    }

    @Override
    public void sendShutdown() {
        if (!this.shutdownSent) {
            this.shutdownSent = true;
            Message message = Message.obtain();
            message.what = 6;
            SerialExecutor executor = this.executor;
            SendTask runnable = new SendTask(this, message);
            executor.submit(runnable);
        }
    }

    /**
     * Reads a store key and the service's version, refreshes that store's notifier, then compares
     * versions under the notifier's lock. Example: the service reports 7 and the notifier reads 5
     * after refresh. Any earlier check for the key is cancelled and DelayedRefreshTask(key, 7, 5)
     * is scheduled for 2000 ms later. If both read 7, any pending check is cancelled and removed.
     */
    private void handleVersion(Message message) {
        Bundle bundle = message.getData();
        String key = bundle.getString(lookupStrings[18]);
        long version = bundle.getLong(lookupStrings[19]);
        ClientManager.Target store = this.clientManager.getStore(key);
        ChangeNotifier changeNotifier = store == null ? null : store.getNotifier();
        // An unknown key, or a store without a notifier, only logs the key.
        if (changeNotifier == null) {
            Logger.warn(TAG, String.valueOf(key));
            return;
        }
        synchronized (changeNotifier) {
            changeNotifier.refresh();
            long currentVersion = changeNotifier.getVersion();
            // A version mismatch schedules a delayed refresh; otherwise any pending one is dropped.
            boolean scheduled = false;
            Future future;
            if (version != currentVersion) {
                future = this.pendingChecks.get(key);
                if (future != null) {
                    // cancel(false) stops a check that has not started but lets one that is
                    // already running finish.
                    future.cancel(false);
                }
                this.pendingChecks.put(key, Schedulers.scheduler.schedule(new DelayedRefreshTask(this, key, version, currentVersion), 2000L, TimeUnit.MILLISECONDS));
                if (ClientManager.flag == 0) {
                    scheduled = true;
                }
            }
            if (!scheduled) {
                Future pending = this.pendingChecks.get(key);
                if (pending != null) {
                    pending.cancel(false);
                    this.pendingChecks.remove(key);
                }
            }
        }
    }

    /**
     * Asks the named store for the event's value, given the serialized args, and compares it with
     * the expected value from the bundle. A mismatch is ignored for the one event name in
     * lookupStrings[12]. Otherwise it is logged and an EventResultTask is posted under
     * ErrorType.MISMATCH. Example: expected 3 and actual 4 posts a task, while 3 and 3 does
     * nothing.
     */
    final void verifyEvent(Message message) {
        Bundle bundle = message.getData();
        String storeName = bundle.getString(lookupStrings[17]);
        String eventName = bundle.getString(lookupStrings[15]);
        long expected = bundle.getLong(lookupStrings[13]);
        Object[] serializable = (Object[]) bundle.getSerializable(lookupStrings[16]);
        ClientManager.Target store = this.clientManager.getStore(storeName);
        // An unknown store name only logs the name.
        if (store == null) {
            Logger.warn(TAG, String.valueOf(storeName));
            return;
        }
        long actual = store.getValue(eventName, serializable);
        if (expected != actual) {
            if (eventName.equals(lookupStrings[12])) {
                return;
            }
            Logger.warn(TAG, String.format(lookupStrings[14], eventName, storeName, Arrays.toString(serializable), Long.valueOf(expected), Long.valueOf(actual)));
            this.settingsStore.post(ErrorType.MISMATCH, new EventResultTask(this, storeName, eventName, serializable, expected, actual));
        }
    }

    /**
     * Gives a static way to route a version message into the private handleVersion.
     */
    static void dispatchVersion(ServiceClient client, Message message) {
        client.handleVersion(message);
    }
}
