/*
 * update builds a fresh map and replaces the field instead of changing the old map, so a view that
 * getState returned before an update keeps showing the earlier states; both methods lock this
 * object.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Feature-flag states: each flag of the metadata's schedule is on when all its conditions hold.
class FlagSchedule {
    private Map<String, Boolean> state = new HashMap<>();

    synchronized void update(Map<String, List<Condition>> schedule, EvalContext context) {
        Map<String, Boolean> next = new HashMap<>();
        for (Map.Entry<String, List<Condition>> flag : schedule.entrySet()) {
            boolean on = true;
            for (Condition condition : flag.getValue()) {
                Boolean result = condition.evaluate(context);
                // A condition that evaluates to null counts as false, and a flag with no
                // conditions stays on.
                on &= result != null && result;
            }
            next.put(flag.getKey(), on);
        }
        state = next;
    }

    synchronized Map<String, Boolean> getState() {
        return Collections.unmodifiableMap(state);
    }
}
