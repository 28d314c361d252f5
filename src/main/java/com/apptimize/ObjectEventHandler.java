/*
 * Callback that ObjectListeners calls with a shown object and the SHOWN or HIDDEN code.
 */
package com.apptimize;

interface ObjectEventHandler {
    void onObjectEvent(Object object, int event);
}
