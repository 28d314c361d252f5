/*
 * Tells each of the state manager's results listeners about a transition, passing the from and to
 * snapshots and the change type from the parent task.
 */
package com.apptimize;

import java.util.Iterator;

class TransitionDispatchTask extends BaseTask {
    @Override
    public void run() {
        // A zero flag lets the loop reach every listener; a nonzero flag stops it after the first.
        int i = AttributeBase.flags;
        Iterator iterator = parent.outer.listeners.iterator();
        while (true) {
            if (iterator.hasNext()) {
                ResultsListener next = (ResultsListener) iterator.next();
                next.onTransition(parent.from, parent.to, parent.onOtherProcess);
                if (i != 0) {

                    break;
                }
            } else {
                break;
            }
        }
    }

    TransitionDispatchTask(ExperimentTransitionTask parent) {
        this.parent = parent;
    }

    final ExperimentTransitionTask parent;
}
