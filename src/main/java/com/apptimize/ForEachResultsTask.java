/*
 * Sends the current snapshot and the parent's new results to each registered results listener in
 * iteration order.
 */
package com.apptimize;

import java.util.Iterator;

class ForEachResultsTask extends BaseTask {
    @Override
    public void run() {
        // With the flag at zero, the loop visits every listener; any nonzero value ends it after
        // the first listener.
        int i = AttributeBase.flags;
        Iterator iterator = parent.stateManager.listeners.iterator();
        while (true) {
            if (iterator.hasNext()) {
                ResultsListener next = (ResultsListener) iterator.next();
                next.onResultsUpdated(parent.stateManager.getCurrentSnapshot(), parent.newResultsV3);
                if (i != 0) {

                    break;
                }
            } else {
                break;
            }
        }
    }

    ForEachResultsTask(ResultsUpdateTask parent) {
        this.parent = parent;
    }

    final ResultsUpdateTask parent;
}
