package com.apptimize;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The process link of an engine: the service's process keeps the shared stores and relays the other processes' calls. */
class ClientManager implements ClientListener {
    static int flag;

    /** A store that the processes keep in step. */
    interface Target {
        ChangeNotifier getNotifier();

        /** Applies the named call to this process's copy and returns the copy's checksum. */
        long getValue(String event, Object[] args);
    }

    private final AppAgent agent;
    private final boolean inProcess;
    private final Map<String, Target> stores = new ConcurrentHashMap<String, Target>();
    private final Map<Integer, Messenger> clients = new ConcurrentHashMap<Integer, Messenger>();
    private final Messenger messenger;
    private final ServiceClient client;

    ClientManager(Context context, AppAgent agent) {
        this(context, agent, isServiceProcess(context));
    }

    ClientManager(Context context, AppAgent agent, boolean inProcess) {
        this.agent = agent;
        this.inProcess = inProcess;
        this.messenger = inProcess ? new Messenger(new SecondaryMessageHandler(this, ThreadProvider.getInstance().getLooper())) : null;
        this.client = new ServiceClient(this, context.getApplicationContext(), agent.getErrorReporter());
        this.client.setListener(this);
    }

    private static boolean isServiceProcess(Context context) {
        String service = StorageLocator.getServiceProcessName(context, ApptimizeService.class.getName());
        String primary = service.length() > 0 ? service : context.getApplicationInfo().processName;
        String current = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : StorageLocator.getCurrentProcessName(context);
        return primary == null || current == null || primary.equals(current);
    }

    boolean isInProcess() {
        return inProcess;
    }

    /** The service's process while no other process is registered: a call made here concerns no one else. */
    boolean isAlone() {
        return inProcess && clients.isEmpty();
    }

    boolean isActive() {
        return inProcess;
    }

    /** Before a bridged call: a secondary process makes sure that its service binding is on its way. */
    void ensureReady() {
        if (!inProcess) {
            client.bind();
        }
    }

    Messenger getMessenger() {
        return messenger;
    }

    BaseClient getClient() {
        return client;
    }

    void register(String key, Target target) {
        stores.put(key, target);
    }

    Target getStore(String key) {
        return key == null ? null : stores.get(key);
    }

    /** On Apptimize.disable(): the SDK shuts down in all the app's processes. */
    void reset() {
        if (inProcess) {
            dropPending();
        } else {
            client.sendShutdown();
        }
    }

    @Override
    public void onEnabled() {
        agent.getSettings().setEnabled(true);
    }

    @Override
    public void onDisabled() {
        agent.getSettings().setEnabled(false);
    }

    // Service side: what 1, a call made on a store in one process: applied here when it came from another
    // process, then handed to every other registered process, which replays it and checks the sender's checksum.
    void handleQueued(Message message) {
        String[] keys = ServiceClient.lookupStrings;
        Bundle data = message.getData();
        String key = data.getString(keys[11]);
        String event = data.getString(keys[7]);
        Object[] args = (Object[]) data.getSerializable(keys[8]);
        int pid = data.getInt(keys[10]);
        if (pid != Process.myPid()) {
            apply(key, event, args);
        }
        Bundle call = new Bundle();
        call.putString(keys[17], key);
        call.putString(keys[15], event);
        call.putLong(keys[13], data.getLong(keys[9]));
        call.putSerializable(keys[16], args);
        for (Map.Entry<Integer, Messenger> entry : clients.entrySet()) {
            if (entry.getKey() != pid) {
                send(entry.getKey(), entry.getValue(), obtain(1, 0, call));
            }
        }
    }

    // Service side: what 3, a call that only the service's process carries out (a MapMethodBridge's).
    void handleRecorded(Message message) {
        String[] keys = ServiceClient.lookupStrings;
        Bundle data = message.getData();
        apply(data.getString(keys[5]), data.getString(keys[4]), (Object[]) data.getSerializable(keys[2]));
    }

    // Service side: what 2, a process registers the Messenger that takes its replies.
    void track(Message message) {
        int pid = message.getData().getInt(ServiceClient.lookupStrings[21]);
        if (message.replyTo != null) {
            clients.put(pid, message.replyTo);
        }
    }

    // Service side: what 4, a sync request: the versions of all stores, then "ready".
    void resetSession(Message message) {
        for (Map.Entry<String, Target> entry : stores.entrySet()) {
            Message version = versionMessage(entry.getKey(), entry.getValue());
            if (version != null) {
                send(message.arg1, message.replyTo, version);
            }
        }
        send(message.arg1, message.replyTo, obtain(4, 0, null));
    }

    // Service side: what 5, a heartbeat: the sender learns whether the SDK is enabled here.
    void throwawaySession(Message message) {
        send(message.arg1, clients.get(message.arg1), obtain(3, agent.getSettings().isEnabled() ? 1 : 0, null));
    }

    // Service side: what 6, a process shut the SDK down: all processes disable it, and no one is left to tell.
    void dropPending() {
        for (Map.Entry<Integer, Messenger> entry : clients.entrySet()) {
            send(entry.getKey(), entry.getValue(), obtain(5, 0, null));
        }
        clients.clear();
    }

    private Long apply(String key, String event, Object[] args) {
        Target target = key == null ? null : stores.get(key);
        if (target == null) {
            Logger.warn(ServiceClient.TAG, String.valueOf(key));
            return null;
        }
        long checksum = target.getValue(event, args);
        Message version = versionMessage(key, target);
        for (Map.Entry<Integer, Messenger> entry : clients.entrySet()) {
            if (version != null && entry.getKey() != Process.myPid()) {
                send(entry.getKey(), entry.getValue(), Message.obtain(version));
            }
        }
        return checksum;
    }

    private static Message versionMessage(String key, Target target) {
        ChangeNotifier notifier = target.getNotifier();
        if (notifier == null) {
            return null;
        }
        Bundle data = new Bundle();
        data.putString(ServiceClient.lookupStrings[18], key);
        synchronized (notifier) {
            data.putLong(ServiceClient.lookupStrings[19], notifier.getVersion());
        }
        return obtain(2, 0, data);
    }

    private static Message obtain(int what, int arg1, Bundle data) {
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = arg1;
        if (data != null) {
            message.setData(data);
        }
        return message;
    }

    private void send(int pid, Messenger target, Message message) {
        if (target == null) {
            return;
        }
        try {
            target.send(message);
        } catch (RemoteException e) {
            Logger.warn(ServiceClient.TAG, String.valueOf(pid), e);
            clients.remove(pid);
        }
    }
}
