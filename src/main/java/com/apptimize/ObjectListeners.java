package com.apptimize;

import java.util.concurrent.CopyOnWriteArrayList;

/** The handlers of events of shown objects (dialogs, pop-ups): SHOWN when one appears, HIDDEN when it goes. */
final class ObjectListeners extends CopyOnWriteArrayList<ObjectEventHandler> {
    static final int SHOWN = 0;
    static final int HIDDEN = 1;

    void addListener(ObjectEventHandler handler) {
        add(handler);
    }

    void fire(Object object, int event) {
        for (ObjectEventHandler h : this) {
            h.onObjectEvent(object, event);
        }
    }
}
