/*
 * Hooks Dialog.show and Dialog.dismiss through ApptimizeHooks. After each call it reports the
 * dialog to the callback, with true for a show and false for a dismiss. The hooks are registered
 * only when the hook runtime is active, and calls that arrive before a callback is set are
 * dropped.
 */
package com.apptimize;

import android.app.Dialog;

import java.lang.reflect.Method;

/** Watches, through the hook runtime, the dialogs that the app shows and dismisses, and tells its callback. */
class ViewMonitor extends HookListener {
    static final String TAG = ViewMonitor.class.getSimpleName();
    private final DiskStore dispatcher;
    private MonitorCallback callback;

    ViewMonitor(DiskStore dispatcher, AppAgent agent) {
        this.dispatcher = dispatcher;
        // The dispatcher is stored before this early return, so an inactive monitor still has it,
        // but no hooks are added.
        if (!ApptimizeHooks.isActive()) {
            return;
        }
        try {
            ApptimizeHooks.addListenerOnce(Dialog.class.getMethod("show"), this);
            ApptimizeHooks.addListenerOnce(Dialog.class.getMethod("dismiss"), this);
        } catch (NoSuchMethodException e) {
            Logger.error(TAG, e.getMessage(), e);
        }
    }

    void setCallback(MonitorCallback callback) {
        this.callback = callback;
    }

    @Override
    void afterCall(Method method, Object target, Object[] args) {
        dispatcher.checkThread();
        if (callback != null) {
            // Any hooked method other than dismiss counts as a show.
            callback.onObject(target, !method.getName().equals("dismiss"));
        }
    }
}
