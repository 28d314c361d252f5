/*
 * Installs hooks on Android Activity lifecycle methods through ApptimizeHooks and fans lifecycle
 * callbacks out to registered ActivityLifecycleListener objects. The constructor hooks pause,
 * resume, stop and destroy on the Activity class itself. hookActivity adds a create hook on the
 * given activity's concrete class and a save-state hook. Each hook object is built with this
 * manager. Events passed to dispatchEvent go to an EventSink, which exists only if the hook
 * framework was ready at construction.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifecycleManager implements ActivityListener
{
    /**
     * Copy-on-write, so each notify loop iterates a snapshot: a listener added during a
     * notification causes no ConcurrentModificationException and is first called on the next
     * notification.
     */
    private List<ActivityLifecycleListener> listeners = new CopyOnWriteArrayList<ActivityLifecycleListener>();
    /**
     * Stays null when the constructor returns early, and dispatchEvent then drops events.
     */
    private EventSink dispatcher;
    /**
     * Static and shared by every instance; when true, each notify call reaches only the first
     * listener in registration order.
     */
    public static boolean dispatchStopped = false;

    static final String TAG = ActivityLifecycleManager.class.getSimpleName();

    /**
     * If hooks are not ready, only a warning is logged: no hooks are installed and dispatcher
     * stays null.
     */
    public ActivityLifecycleManager(ClassLoader parentloader) {
        if (!ApptimizeHooks.isHookReady()) {
            Logger.warn(TAG, String.format(strings[5]));
            return;
        }

        registerHooks();

        dispatcher = new EventSink(parentloader);
    }

    /**
     * Method names come from the string table by index. A failed lookup is logged as fatal and
     * skips the remaining registrations in the try block, while hooks added before it stay in
     * place.
     */
    private void registerHooks() {
        try {
            ApptimizeHooks.addListenerOnce(ReflectUtil.findMethod(Activity.class, strings[3]), new PauseHook(this));
            ApptimizeHooks.addListenerOnce(ReflectUtil.findMethod(Activity.class, strings[1]), new ResumeHook(this));
            ApptimizeHooks.addListenerOnce(ReflectUtil.findMethod(Activity.class, strings[2]), new StopHook(this));
            ApptimizeHooks.addListenerOnce(ReflectUtil.findMethod(Activity.class, strings[4]), new DestroyHook(this));
        } catch (NoSuchMethodException e) {
            Logger.fatal(TAG, strings[0], e);
        }
    }

    @Override
    public void hookActivity(Activity activity) {
        try
        {
            // Looked up on the concrete activity class rather than Activity. If this lookup
            // throws, the save-state hook is not attempted.
            ApptimizeHooks.addListenerOnce(ReflectUtil.findMethod(activity.getClass(), strings[7]), new CreateHook(this));
            ApptimizeHooks.addListenerOnce(ReflectUtil.findMethod(Activity.class, strings[6], Bundle.class), new SaveStateHook(this));
        }
        catch (NoSuchMethodException e)
        {
            Logger.fatal(TAG, strings[8], e);
        }
    }

    @Override
    public void addListener(ActivityLifecycleListener listener)
    {
        this.listeners.add(listener);
    }

    @Override
    public void dispatchEvent(Event event) {
        if(null != dispatcher)
            dispatcher.dispatch(event);
    }

    /*****************************************************************************************
     * Call listeners (package scoped)
     *****************************************************************************************/

    final void notifyCreated(Activity activity) {
        // The flag is read once, so changing it mid-loop has no effect on this pass. With
        // listeners [A, B] and the flag true, only A.onActivityCreated runs; with no listeners,
        // nothing runs.
        boolean stopAfterFirst = dispatchStopped;
        for (ActivityLifecycleListener l : this.listeners)
        {
            l.onActivityCreated(activity);
            if (stopAfterFirst)
                break;
        }
    }

    final void notifyStarted(Activity activity)
    {
        // Same one-time flag read and first-listener-only rule as notifyCreated.
        boolean stopAfterFirst = dispatchStopped;
        for (ActivityLifecycleListener l : this.listeners)
        {
            l.onActivityStarted(activity);
            if (stopAfterFirst)
                break;
        }
    }

    final void notifyResumed(Activity activity)
    {
        boolean stopAfterFirst = dispatchStopped;
        for (ActivityLifecycleListener l : this.listeners)
        {
            l.onActivityResumed(activity);
            if (stopAfterFirst)
                break;
        }
    }

    final void notifyPaused(Activity activity)
    {
        boolean stopAfterFirst = dispatchStopped;
        for (ActivityLifecycleListener l : this.listeners)
        {
            l.onActivityPaused(activity);
            if (stopAfterFirst)
                break;
        }
    }

    final void notifyStopped(Activity activity)
    {
        boolean stopAfterFirst = dispatchStopped;
        for (ActivityLifecycleListener l : this.listeners)
        {
            l.onActivityStopped(activity);
            if (stopAfterFirst)
                break;
        }
    }

    final void notifyDestroyed(Activity activity) {
        boolean stopAfterFirst = dispatchStopped;
        for (ActivityLifecycleListener l : this.listeners)
        {
            l.onActivityDestroyed(activity);
            if (stopAfterFirst)
                break;
        }
    }

    /**
     * Entries are used by position, so reordering them changes which methods are hooked and which
     * messages are logged.
     */
    final private static String[] strings;
    static {
        strings = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
        };
    }

    // Removes the XOR mask from a string table entry; the first character is always processed.
    private static String decode(String encoded) {
        // Each char is XORed with one of five keys picked by index % 5, so index 7 uses the third
        // key. Applying the same function twice restores the input. Empty input returns before the
        // do-while can touch chars[0].
        char[] chars = encoded.toCharArray();
        int index = 0;
        if (chars.length == 0) return "";
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
