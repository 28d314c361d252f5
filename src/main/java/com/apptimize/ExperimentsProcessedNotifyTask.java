/*
 * Writes a trace entry and then tells each experiments-processed listener in the given list that
 * processing has finished.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;

class ExperimentsProcessedNotifyTask extends BaseTask {
    final private static String logTag;
    static {
        char k[] = "".toCharArray();
        for (int t = 0, y = k.length; t < y; t++) {
            k[t] = (char)(k[t] ^ "\040\147\014\172\101".charAt(t % 5));
        }
        logTag = new String(k).intern();
    }


    final DataStore manager;

    /**
     * Every element must implement OnExperimentsProcessedListener, or the cast in run() throws.
     */
    final List onExperimentsProcessedListenersCopy;

    ExperimentsProcessedNotifyTask(final DataStore m, final List cb) {
        this.manager = m;
        this.onExperimentsProcessedListenersCopy = cb;
    }

    @Override
    public void run() {
        int mode = AttributeBase.mode;
        Log.trace(logTag);
        // An empty list only produces the trace entry, and a listener that throws stops every
        // listener after it.
        for (Iterator iterator = onExperimentsProcessedListenersCopy.iterator(); iterator.hasNext();) {
            Apptimize.OnExperimentsProcessedListener listener = (Apptimize.OnExperimentsProcessedListener) iterator.next();
            listener.onExperimentsProcessed();
            // When mode is non-zero only the first listener is notified.
            if (mode != 0) {
                break;
            }
        }
    }
}
